package FlashCards;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable card. The two transient hash codes are not saved, so they read back as zero after
 * loading.
 */
class FlashCard implements Serializable 
{

	class Side implements Serializable {

	    String imagePath  = new String();
	    String text      = new String();

	}

	Side question = new Side();
	Side answer   = new Side(); 
	
	// Counters and data to keep track of card
	int      status;
	int      absoluteIndex;    // Card ID, random and unique in the deck
	int      counter;
	int      numTimesAsked;    // Keep track of number of times a question has been asked

	
	
	// HashCodes
	transient
	int originalHashCode; // Hash code of the card when it was first added
	                      // or loaded.  Used to check if we 'touched it'
	                      //
	                      // transient means it won't be part of an object's
	                      // serial forms.
	               
	               
	transient     
	int currentHashCode;  // Current hash code of the card.  Used to check with originalHashCode
	                      // to see if the card has been updated.

    private static final long serialVersionUID = 7124985028739216363L;
    
    /**
     * Hashes only the status and the four side strings; changing the counters or indexes leaves
     * the hash unchanged.
     */
    @Override
    public int hashCode()
    {
    	int hash = 0;
    
		// Create a temp vector of hashable objects
		Vector <Integer> hashFactors = new Vector <Integer>();
		hashFactors.add(status);
	    // Null strings are skipped, so a null field adds nothing to the hash.
	    if (question.imagePath != null)hashFactors.add(question.imagePath.hashCode());	
	    if (answer.imagePath   != null)hashFactors.add(answer.imagePath.hashCode());	
	    if (question.text      != null)hashFactors.add(question.text.hashCode());	
	    if (answer.text        != null)hashFactors.add(answer.text.hashCode());	
    
	    // XOR all the values together to get the total
		for (Integer value:hashFactors)
		{
			// XOR ignores order and equal values cancel, so identical question and answer text add
			// nothing to the hash.
			hash ^= value;
		}
    	
    	return hash;
    }
}
