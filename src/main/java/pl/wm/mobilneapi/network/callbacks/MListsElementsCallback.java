/*
 * Handles list-element replies by saving the whole wrapper and then passing elements to
 * onListReceived. Subclasses choose the list type and whether sorting applies. When sortResults()
 * is true, only active elements are kept and they are ordered by lists.getTypeSorted using
 * getListType(). Otherwise the raw elementsList is passed on unchanged, and the boolean argument
 * tells the listener which of the two it got.
 */
package pl.wm.mobilneapi.network.callbacks;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.lists;
import pl.wm.database.lists_elements;
import pl.wm.mobilneapi.network.callbacks.wrapers.MListsElements;

public abstract class MListsElementsCallback<T extends MListsElements> extends MBaseCallback<T> {
    protected abstract String getListType();

    protected abstract boolean sortResults();

    public void saveElements(MListsElements mListsElements) {
        mListsElements.saveAll();
    }

    /**
     * A null input gives null; inactive elements are dropped only on this sorted path.
     */
    private List<lists_elements> getSortedList(List<lists_elements> elements_list) {
        List<lists_elements> list_elements;

        if (elements_list == null)
            list_elements = null;
        else {
            ArrayList<lists_elements> elements_arraylist = new ArrayList<>();
            for (lists_elements lists_elements : elements_list)
                if (lists_elements.isActive())
                    elements_arraylist.add(lists_elements);
            list_elements = lists.getTypeSorted(elements_arraylist, getListType());
        }

        return list_elements;
    }

    protected void onListReceived(boolean isSorted, List<lists_elements> elements_list) {

    }

    @Override
    protected void onMSuccess(T body) {
        Log.d("testy tag", "sukces");
        saveElements(body);

        // sortResults() is called once per reply, so a subclass can decide per call; when it
        // returns false, the list may still hold inactive elements.
        if (sortResults())
            onListReceived(true, getSortedList(body.elementsList));
        else
            onListReceived(false, body.elementsList);
    }

    @Override
    public void onMError(final String errorMessage) {
    }
}
