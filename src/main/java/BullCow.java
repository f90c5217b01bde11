/*
 * A MIDlet that plays Bulls and Cows. makePuzzle shuffles the ten digits and keeps the first four
 * as the secret, so no digit in it repeats. The Start command begins a round: it clears the form,
 * resets the move count and shows the input field with the Move command. Each move is checked by
 * isCorrectMove, scored into bulls and cows, and appended to the form as a history line. A full
 * score removes Move and shows a victory alert, and Help, About and error alerts all return to the
 * main form.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class BullCow extends MIDlet implements CommandListener {

	/**
	 * Accepts only strings of exactly iMaxPuzzleNum characters with no repeated character. indexOf
	 * finds the first occurrence, so a later duplicate reports an earlier index. For example,
	 * "0915" passes, but "0919" fails at i=3 because indexOf('9') is 1.
	 */
	private boolean isCorrectMove(String sMove)
	{
		if ( sMove.length() != iMaxPuzzleNum )
			return false;
	
		for (int i = 0; i < sMove.length(); i++) 
		{						
			if (sMove.indexOf(sMove.charAt(i)) != i) 
				return false;		
		}
		
		return true;
	}
	
	private void makePuzzle()
	{
		char[] pszSource = new char[] { '0','1','2','3','4','5','6','7','8','9' }; 					
		
		// One generator for all swaps; reseeding each pass repeats the same swap
		Random rnd = new Random(System.currentTimeMillis());
		// Makes 100 random swaps of two positions; when iSrc equals iDst the swap leaves the array
		// unchanged.
		for (int i = 0; i < 100; i++) 
		{
			int iSrc = Math.abs(rnd.nextInt()) % 10;
			int iDst = Math.abs(rnd.nextInt()) % 10;
			char tmp = pszSource[iDst];
			pszSource[iDst] = pszSource[iSrc];
			pszSource[iSrc] = tmp;
		}
		
		// Keeps only the first iMaxPuzzleNum shuffled digits. Since the source holds each digit
		// once, the secret has distinct digits, just as isCorrectMove demands of guesses.
		sPuzzle = new String(pszSource, 0, iMaxPuzzleNum);
	}
		
	private String sPuzzle;
	/**
	 * Sets the length of both the secret and each guess, and also caps the size of the input
	 * field.
	 */
	private int iMaxPuzzleNum= 4;
	/**
	 * Counts scored moves in the current round; Start resets it and the victory alert reports it.
	 */
	private int iMove= 0;
	
    /** Command object */
    private Command exitCommand; // The exit command
    private Command newCommand;  // New Puzzle
    private Command moveCommand; // Commit a move
    private Command helpCommand; // Help 
    private Command aboutCommand; // About

    private Display display;

    /** Form and move input field */
    private Form mainForm;
    private TextField moveTextField;

    /**
     * Creates a new instance of BullCow
     */
    public BullCow() {
        display = Display.getDisplay(this);

        // Create the Command object
        exitCommand = new Command("Exit", Command.SCREEN, 5);
        aboutCommand = new Command("About", Command.SCREEN, 4);
        helpCommand = new Command("Help", Command.SCREEN, 3);
        newCommand = new Command("Start", Command.SCREEN, 2);
        moveCommand = new Command("Move", Command.OK, 1);
    }

    public void startApp() {
        // Resumed after pauseApp: the form and its round stay current
        if (mainForm != null)
            return;

        // Create a new Form
        mainForm = new Form("Bulls and Cows");

        // Create the move field
        moveTextField = new TextField("Move", "", iMaxPuzzleNum, TextField.NUMERIC);
				
		// Move is not added here but only on Start, so no guess can be scored before a secret
		// exists.
		mainForm.addCommand(exitCommand);
		mainForm.addCommand(newCommand);
		mainForm.addCommand(helpCommand);
		mainForm.addCommand(aboutCommand);
        mainForm.setCommandListener(this);

        display.setCurrent(mainForm);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
        // Exit button
        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
        if (c == newCommand ) {        	
        	makePuzzle();        	     	
        	// Deletes items from last to first so each index stays valid as the form shrinks; this
        	// removes the field and the previous round's history.
        	for ( int i = mainForm.size(); i > 0; --i )
        		mainForm.delete( i - 1 );
        	iMove = 0;
        	mainForm.append( moveTextField );
        	// Re-adding Move restores it after a win removed it; adding a command the screen
        	// already has does nothing.
        	mainForm.addCommand(moveCommand);
        }
        if ( c == helpCommand ) {
        	Alert helpAlert = new Alert("Help", "The target of this game is to find the guessed number. The number consists of four digits from 0 to 9. For instance: 0915. \nAll digits of the number to be find are different.\n'+' means 'bull' that is a digit on its place, while \n'-' means 'cow' - it's a digit on a wrong place.", null, null);
        	helpAlert.setTimeout(Alert.FOREVER);
        	// With a FOREVER timeout the alert stays until dismissed, then the display returns to
        	// mainForm.
        	display.setCurrent(helpAlert,mainForm);
        	
        }
        if ( c == aboutCommand ) {
        	Alert aboutAlert = new Alert("About", "Sample Studio (c) 2004\nbullcow-site.example", null, null);
        	aboutAlert.setTimeout(Alert.FOREVER);
        	display.setCurrent(aboutAlert,mainForm);        	
        }
        if( c == moveCommand )
        {
        	String sMove = moveTextField.getString();        	
        	
        	if ( isCorrectMove(sMove) )
        	{
	        	int iCow = 0;
	        	int iBull = 0;
	        	// A digit in its own position is a bull; otherwise the secret is scanned and a
	        	// match anywhere counts one cow. For example, secret 1234 and guess 1325 give one
	        	// bull (1) and two cows (3, 2).
	        	for (int i = 0; i < iMaxPuzzleNum; i++) 
	        	{						
					if (sMove.charAt(i) != sPuzzle.charAt(i)) 
					{
						for (int k = 0; k < iMaxPuzzleNum; k++) 
						{
							if (sMove.charAt(i) == sPuzzle.charAt(k)) 
							{
								iCow++;
								break;
							}
						}
					}
					else 
					{
						iBull++;
					}    							
	        	}
	        	
	        	// Builds the history line as the guess, a colon, one '+' per bull, then one '-'
	        	// per cow, giving "1325: +--" in the example above.
	        	sMove += ": "; 
	        	for ( int i = 0; i < iBull; ++i )
	        		sMove += "+";
	        	for ( int i = 0; i < iCow; ++i )
	        		sMove += "-";
	        	sMove += "    ";
	        	mainForm.append( sMove );
	        	moveTextField.setString("");
	        	iMove++;
	        	
	        	// All positions match, so removing Move ends the round until Start is chosen.
	        	if ( iBull == iMaxPuzzleNum )
	        	{
	        		mainForm.removeCommand(moveCommand);
	        		Alert victoryAlert = new Alert("Victory", "\n   You guessed it\n    in " + String.valueOf(iMove) + " move(s)", null,AlertType.INFO);        		
	        		victoryAlert.setTimeout(Alert.FOREVER);
	        		display.setCurrent(victoryAlert,mainForm);
	        	}
	        	
        	}
        	else
        	{
        		// Shown when the guess has the wrong length or a repeated digit; the field keeps
        		// its text.
        		Alert wrongAlert = new Alert("Error", "\r\n    Illegal move!", null,AlertType.ERROR);        		
        		wrongAlert.setTimeout(Alert.FOREVER);
        		display.setCurrent(wrongAlert,mainForm);        		
        	}
        }
        
    }
}
