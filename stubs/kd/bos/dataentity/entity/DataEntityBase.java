/* Stand-in for the platform's data entity base: what every bill object answers. */
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
