/*
 * Receives each parsed Event from EventProcessor, which discards the returned int.
 */
package com.renvetro.cept.cps.notification;

public interface ICallBackProcessor {

    int process(Event event);

}
