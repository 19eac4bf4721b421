/* Stand-in for the platform's org service: the org tree is stored records of entity
 * "bos_org_structure" (view, org, parent); the root is the org of the view that has no parent. */
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_org_structure", "org", new QFilter[]{
                new QFilter("view", "=", param.getOrgViewNumber()), new QFilter("parent", "=", null)});
        return row == null ? null : new TreeNode(String.valueOf(row.get("org")));
    }
}
