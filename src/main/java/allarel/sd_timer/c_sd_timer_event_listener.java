/*
 * Callback that c_sd_timer calls once each time its interval ends.
 */
package allarel.sd_timer;

import java.util.EventListener;

public interface c_sd_timer_event_listener extends EventListener
{
   public void myEventOccurred( c_sd_timer_time_elapsed evt );
}
