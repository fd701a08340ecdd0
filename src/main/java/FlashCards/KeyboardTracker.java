package FlashCards;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Debug aid that logs every key typed, pressed and released to standard error by key name.
 */
class KeyboardTracker extends KeyAdapter 
{
	public KeyboardTracker()
	{
		System.err.println("Instantiated");
	}
	@Override
	public void keyTyped(KeyEvent e) 
	{
		System.err.println("typed    : " + KeyEvent.getKeyText(e.getKeyCode()));
		
	}
	
	@Override
	public void keyPressed(KeyEvent e) 
	{
		System.err.println("pressed  : " + KeyEvent.getKeyText(e.getKeyCode()));
	}
	@Override
	public void keyReleased(KeyEvent e) 
	{
		System.err.println("released : " + KeyEvent.getKeyText(e.getKeyCode()));
	}
}
