/* Stand-in for the platform's finance library: factory of plan calculation strategies. Own code written from its callers. */
package kd.tmc.fbp.service.factory;

public class PlanCallStragetyFactory {

    public static RevenuePlanCallStragety createRevenuePlanCallStragety() {
        return new RevenuePlanCallStragety();
    }
}
