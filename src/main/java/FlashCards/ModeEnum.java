/*
 * Two modes the cards are used in: designing or testing.
 */
package FlashCards;

enum ModeEnum 
{
	DESIGNING,TESTING;
}
