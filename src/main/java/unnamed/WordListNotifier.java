/*
 * Resends the loader's cached word list to its current listener when run, passing no progress map.
 */
package unnamed;

public final class WordListNotifier implements Runnable
{
    final WordListLoader2 owner;

    public WordListNotifier(WordListLoader2 owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        if (owner.listener != null && owner.listener.get() != null)
        {
            owner.listener.get().onLoaded(owner.words, null);
        }
    }
}
