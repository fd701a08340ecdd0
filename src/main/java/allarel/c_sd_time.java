package allarel;

import java.io.Serializable;

public class c_sd_time  implements Serializable
{

    private static final long serialVersionUID = 6041067268578966012L;

    public long m_time_milli_sec ;
    public int  m_hours          ;
    public int  m_minutes        ;
    public int  m_seconds        ;

    public String m_time_str;
    public String m_time_milli_sec_str ;

    public c_sd_time()
    {

    }

    /**
     * Splits a millisecond count into whole hours, minutes and seconds and builds the text
     * getString returns. After the no-argument constructor, the numeric fields stay zero and the
     * strings stay null.
     */
    public c_sd_time(long t_time_milli_sec)
    {
       m_time_milli_sec = t_time_milli_sec;
      
       // The division is on long values, so leftover milliseconds are dropped before the split:
       // 3725999 gives 3725 seconds, which is 1h, 2m and 5s, or "1h :2m :5s".
       double seconds = m_time_milli_sec / 1000;

       int hours   = (int) (seconds / 3600);

       seconds    = seconds - hours*3600 ;

       int minutes = (int) (seconds / 60);
       seconds    = seconds - minutes * 60 ;

       int secs    = (int) seconds;

       m_time_str         = hours + "h :" + minutes + "m :" + secs  + "s";

       m_hours   = hours ;
       m_minutes = minutes;
       m_seconds = secs;
    }

    public String getString()
    {
       return m_time_str;
    }



}
