package FlashCards;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Debug aid that logs every key typed, pressed and released to standard error: the character
 * typed, and the key name pressed or released.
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
		// Typed events carry no key code, only the character.
		System.err.println("typed    : " + e.getKeyChar());
		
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
