package FlashCards;

/**
 * Test state for one card, linked back to the full deck by index.
 */
class Question
{

 boolean isRaised ;
 boolean isCorrect;

 int     timesFailed;          // The number of times this card has been failed

 int     indexInFullCardDeck;  // Index of the card in the full deck

  FlashCard fc;
}
