/*
 * Holds a word list and a flag for one touch-dialog page, and when run hands both to that page's
 * speech panel.
 */
package unnamed;

import java.util.ArrayList;

public final class PageUpdateRunnable implements Runnable
{
	final WordPracticeFragment owner;
	final TouchDialogFragment target;
	final ArrayList words;
	final boolean enabled;

	public PageUpdateRunnable(WordPracticeFragment owner, TouchDialogFragment target,
		ArrayList censored, boolean enabled)
    {
    	this.owner = owner;
    	this.target = target;
    	this.words = censored;
    	this.enabled = enabled;
    }

    @Override
	public void run()
    {
		// Update responder
		final GameOptionsFragment response = (GameOptionsFragment) target;
		// The target must be a GameOptionsFragment, or the cast throws ClassCastException.
		response.showSpeech(words, enabled);
    }

}
