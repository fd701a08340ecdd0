/*
 * Adapter that passes each timer elapsed event on to MainFrame.m_timer_time_elapsed, on the thread
 * that fired the event.
 */
package FlashCards;

import allarel.sd_timer.c_sd_timer_event_listener;
import allarel.sd_timer.c_sd_timer_time_elapsed;

class frame_1_sd_timer_listener implements c_sd_timer_event_listener
{

   private MainFrame adaptee;

   frame_1_sd_timer_listener(MainFrame adaptee)
   {
      this.adaptee = adaptee;
   }
   
   public void myEventOccurred( c_sd_timer_time_elapsed evt )
   {
      adaptee.m_timer_time_elapsed(evt);
   }
   
}
