/*
 * Event passed to timer listeners; its source is the c_sd_timer that fired it.
 */
package allarel.sd_timer;

import java.util.EventObject;

public class c_sd_timer_time_elapsed extends EventObject
{

   public c_sd_timer_time_elapsed( Object source )
   {
      super( source );
   }

}
