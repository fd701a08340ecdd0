/*
 * Names the four file dialogs: save, load, and question or answer image.
 */
package FlashCards;

enum FileDialogEnum 
{
	SAVE,LOAD,QUESTION_IMAGE,ANSWER_IMAGE;
}
