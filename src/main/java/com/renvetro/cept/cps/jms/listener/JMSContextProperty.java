/*
 * Enumerates the keys of the JMS settings map; getName returns a string identical to the
 * constant's own name, e.g. JMS_URL.
 */
package com.renvetro.cept.cps.jms.listener;

public enum JMSContextProperty {
    JMS_FACTORY("JMS_FACTORY"), JMS_URL("JMS_URL"), JMS_USER_NAME("JMS_USER_NAME"), JMS_PASSWORD("JMS_PASSWORD"), JMS_TOPIC(
            "JMS_TOPIC");

    String propertyName;

    private JMSContextProperty(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getName() {
        return propertyName;
    }

}
