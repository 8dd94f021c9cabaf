package com.cyvalio.router.swiftlets.timer;

import de.tordera.toolset.timer.TimerEvent;
import de.tordera.toolset.timer.TimerListener;

/**
 * The lean timer implementation can not be used as-it-is
 * as CyvaLio Swiftlet. Therefore we implement a simple TimerListener
 * adapter class.
 *
 */
public class TimerListenerAdapter implements TimerListener {

    /**
     * Passed as the source of every forwarded event, so CyvaLio listeners see the TimerSwiftlet
     * rather than the internal timer.
     */
    TimerSwiftletImpl swiftlet = null;
    /**
     * Every internal event is forwarded to this listener as a new CyvaLio TimerEvent with the same
     * delay.
     */
    com.cyvalio.swiftlet.timer.event.TimerListener cyvalioListener = null;

    /**
     * Constructor
     * 
     * @param swiftlet mapped to the CyvaLio Swiftlet TimerSwiftlet
     * @param cyvalioListener CyvaLio TimerListener object to map
     */
    TimerListenerAdapter(TimerSwiftletImpl swiftlet,
            com.cyvalio.swiftlet.timer.event.TimerListener cyvalioListener) {
        this.swiftlet = swiftlet;
        this.cyvalioListener = cyvalioListener;
    }

    /**
     * Get the CyvaLio timer listener
     * 
     * @return TimerListener
     */
    public com.cyvalio.swiftlet.timer.event.TimerListener getCyvalioListener() {
        // Returns the wrapped CyvaLio listener.
        return this.cyvalioListener;
    }

    /**
     * Perform time action. The event is mapped to the CyvaLio timer event and forwarded.
     * 
     * @param event internal timer event.
     */
    public void performTimeAction(TimerEvent event) {
        // map the internal to the CyvaLio time event.
        cyvalioListener.performTimeAction(new com.cyvalio.swiftlet.timer.event.TimerEvent(
                this.swiftlet, event.getDelay()));
    }
}
