/* Stand-in for the finance library's attachment helper over the stored "bos_attachment" records
 * (entitynum, billid, attachmentpanel, name). */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcAttachmentHelper {

    /** Sets the target bill's panel to copies of the attachments on the bill's own panel. */
    public static void setAttachments(DynamicObject bill, String targetEntity, Object targetPk, String srcPanel,
                                      String targetPanel) {
        QFilter targetFilter = new QFilter("entitynum", "=", targetEntity).and("billid", "=", targetPk)
                .and("attachmentpanel", "=", targetPanel);
        QueryServiceHelper.queryPrimaryKeys("bos_attachment", targetFilter.toArray(), null, -1)
                .forEach(id -> InMemoryStore.delete("bos_attachment", id));
        QFilter srcFilter = new QFilter("entitynum", "=", bill.getDynamicObjectType().getName())
                .and("billid", "=", bill.getPkValue()).and("attachmentpanel", "=", srcPanel);
        for (DynamicObject src : QueryServiceHelper.query("bos_attachment", "name", srcFilter.toArray())) {
            DynamicObject copy = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            copy.set("entitynum", targetEntity);
            copy.set("billid", targetPk);
            copy.set("attachmentpanel", targetPanel);
            copy.set("name", src.get("name"));
            InMemoryStore.save(copy);
        }
    }
}
