/*
 * Thread that sleeps for m_interval milliseconds and then sends a time-elapsed event to every
 * registered listener. It repeats for as long as m_continuous is true. Listeners are called on
 * this timer thread, so code that touches Swing must hand the work over itself.
 */
package allarel.sd_timer;

import javax.swing.event.EventListenerList;

public class c_sd_timer extends Thread
{

   public long    m_interval    = 0;
   public long    m_start_time  = 0;
   public long    m_time_elapsed= 0;
   
   public boolean m_continuous  = false;

   // Events

   protected EventListenerList m_listener_list = new EventListenerList();

    public c_sd_timer()
    {

    }

    public void addMyEventListener( c_sd_timer_event_listener listener )
    {
       m_listener_list.add( c_sd_timer_event_listener.class, listener );
    }

    public void removeMyEventListener( c_sd_timer_event_listener listener )
    {
       m_listener_list.remove( c_sd_timer_event_listener.class, listener );
    }

    public c_sd_timer(long t_interval)
    {
       m_interval = t_interval;
    }

    public void run()
    {
       // A do-while loop, so the timer fires once even when m_continuous is false. Clearing the
       // flag stops the timer only after the next event has fired.
       do
       {
         // An interrupt is swallowed, so it only cuts the sleep short and the event fires early.
         try{sleep(m_interval);}catch(InterruptedException e){};
         fireMyEvent( new c_sd_timer_time_elapsed(this) );
       }
       while(m_continuous);
    }


    private void fireMyEvent( c_sd_timer_time_elapsed evt )
    {
       Object[] listeners = m_listener_list.getListenerList();

       // EventListenerList keeps class and listener pairs side by side, so the loop steps by two.
       for( int i = 0; i < listeners.length; i += 2 )
       {
          if( listeners[ i ] == c_sd_timer_event_listener.class )
          {
             ( ( c_sd_timer_event_listener ) listeners[ i + 1 ] ).myEventOccurred( evt );
          }
       }
    }

}
