/* Stand-in for the platform's attachment service: attachments are stored records of entity
 * "bos_attachment" (entitynum, billid, attachmentpanel, name). */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.InMemoryStore;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {

    public static void remove(String entityName, Object pk) {
        QFilter filter = new QFilter("entitynum", "=", entityName).and("billid", "=", pk);
        QueryServiceHelper.queryPrimaryKeys("bos_attachment", filter.toArray(), null, -1)
                .forEach(id -> InMemoryStore.delete("bos_attachment", id));
    }
}
