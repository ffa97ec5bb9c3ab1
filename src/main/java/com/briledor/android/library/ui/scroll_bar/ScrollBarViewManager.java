package com.briledor.android.library.ui.scroll_bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briledor.android.library.R;
import com.briledor.android.library.utils.AndroidUtils;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ce manager s'occupe d'adapter un scroll bar inclut dans le layout de la vue passé dans initializeOrUpdate à la liste de la RecyclerView passé en paramètre.
 *
 * C'est une classe de gestion du scroll bar lors du scroll de la RecyclerView.
 *
 * Il repose sur une interface RecyclerViewItemIndexKeyListener qui permet de récupérer la RecyclerView ainsi que le groupe de vue où se trouve le scroll bar.
 *
 * Le scroll bar doit être présent dans le layout associé à la vue. Il doit être composée d'une CardView dont l'ID est 'common_scroll_bar_view_card', contenant un LinearLayout
 *     > dont l'ID est 'common_scroll_bar_view_sub_views'. Ce LinearLayout listera les lettres de la liste du scroll bar.
 *
 */
@Deprecated
public class ScrollBarViewManager implements View.OnTouchListener
{

    public enum ListSize
    {
        SMALL,
        LONG,
        VERY_LONG
    }

    private RecyclerViewItemIndexKeyListener recyclerViewItemIndexKeyListener;
    private RecyclerViewOnScrollListener recyclerViewOnScrollListener = new RecyclerViewOnScrollListener();
    private Map<CollationKey, Integer> indexes;
    private Map<CollationKey, Integer> fullIndexes;
    private int backgroundColor;
    private int accentColor;
    private long lastOnTouch;
    private int lastFirstVisible = -1;
    private int lastLastVisible = -1;

    // permet de modifier la valeur de la lettre qui s'affiche en premier dans le scroll bar
    private String firstIndexChar;

    {
        // The default first slot, mapped to position 0.
        firstIndexChar = "0";
    }

    public interface RecyclerViewItemIndexKeyListener
    {
        RecyclerView getRecyclerView();

        ViewGroup getScrollBarViewGroup();
    }

    public ScrollBarViewManager()
    {
    }

    /**
     * Permet de le construire en rentrant les indexes de la RecyclerView passé dans la classe implémentant RecyclerViewItemIndexKeyListener.
     * @param context : un context obligatoire pour construire le LinearLayout avec les lettres.
     * @param recyclerViewItemIndexKeyListener : obligatoire, c'est une interface qu'il faut implémenter et qui permet de récupérer certaines données, voir RecyclerViewItemIndexKeyListener
     * @param indexes : tous les indexes de la liste (clé de tri -> position)
     * @param listSize : la taille de la liste, détermine le pas entre les lettres affichées
     * @param accentColor : couleur des lettres correspondant aux éléments visibles
     * @param backgroundColor : couleur de fond des lettres
     */
    public void initializeOrUpdate(Context context, RecyclerViewItemIndexKeyListener recyclerViewItemIndexKeyListener, Map<CollationKey, Integer> indexes, ListSize listSize, int accentColor, int backgroundColor)
    {
        this.recyclerViewItemIndexKeyListener = recyclerViewItemIndexKeyListener;
        this.accentColor = accentColor;
        this.backgroundColor = backgroundColor;
        this.fullIndexes = indexes;
        this.indexes = this.updateIndexes(listSize);

        ViewGroup viewGroup = this.recyclerViewItemIndexKeyListener.getScrollBarViewGroup();
        RecyclerView recyclerView = this.recyclerViewItemIndexKeyListener.getRecyclerView();
        CardView cardView;
        ViewGroup internalViewGroup;
        View overlayTop;
        View overlayBottom;

        // 1. inclure le scroll bar dans le groupe de vue si nécessaire
        if (viewGroup.findViewById(R.id.common_scroll_bar_view_card) == null)
        { // si le scroll bar n'est pas inclut, l'inclure
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.common_scroll_bar_view, viewGroup);
        }
        cardView = viewGroup.findViewById(R.id.common_scroll_bar_view_card);
        internalViewGroup = viewGroup.findViewById(R.id.common_scroll_bar_view_sub_views);

        overlayTop = viewGroup.findViewById(R.id.common_scroll_bar_view_overlay_top);
        overlayBottom = viewGroup.findViewById(R.id.common_scroll_bar_view_overlay_bottom);
        overlayTop.setBackgroundColor(this.backgroundColor);
        overlayBottom.setBackgroundColor(this.backgroundColor);

        // On this platform level the card background is made transparent and the overlays are
        // hidden.
        if (AndroidUtils.isExactAndroid4())
        {
            cardView.setBackgroundColor(Color.TRANSPARENT);
            overlayTop.setVisibility(View.INVISIBLE);
            overlayBottom.setVisibility(View.INVISIBLE);
        }

        // Removed first, as this runs again on each update.
        recyclerView.removeOnScrollListener(this.recyclerViewOnScrollListener);
        recyclerView.addOnScrollListener(this.recyclerViewOnScrollListener);
        internalViewGroup.setOnTouchListener(this);

        // 2. mettre à jour les index du ViewGroup du scroll
        // supprimer tous les TextView de cardView si elle est déjà initialisé
        if (internalViewGroup.getChildCount() > 0)
        {
            internalViewGroup.removeAllViews();
        }

        // 3. ajouter les indexs dans le groupeViewInterne du ScrollBarView
        int position = 0;
        TextView view;
        for (Map.Entry<CollationKey, Integer> entry : this.indexes.entrySet())
        {
            if (internalViewGroup.getChildAt(position) != null)
            { // si déjà initialisé, utiliser cela pour éviter une charge inutile de création
                view = (TextView) internalViewGroup.getChildAt(position);
            }
            else
            { // si pas encore initialisé, créer la vue
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setTextSize(10);
                view.setTextColor(Color.WHITE);
                view.setTypeface(null, Typeface.BOLD);
                view.setIncludeFontPadding(false);
                internalViewGroup.addView(view, params);
            }

            // Every key's source string must be non-empty, firstIndexChar included, or substring
            // throws. Only the first character is shown, so a key of "Abc" displays as "A".
            String indexString = entry.getKey().getSourceString().substring(0, 1);
            view.setText(indexString);
            // The plain tag holds the adapter position that onTouch scrolls to. The keyed tags
            // hold the exact CollationKey object from this.indexes, which the identity (==)
            // lookups in getChildViewByEventOrIndexKey and setItemScrollBarVisible depend on. They
            // also hold the slot index and the total, which setSelectedChildView uses to colour
            // the top and bottom overlays.
            view.setTag(entry.getValue());
            view.setTag(R.id.common_scroll_bar_view_char_key, entry.getKey());
            view.setTag(R.id.common_scroll_bar_view_index, position);
            view.setTag(R.id.common_scroll_bar_view_total, this.indexes.size());
            if (position == 0)
            {
                // The first and last letters are padded by the card radius so their text stays
                // clear of the rounded corners.
                view.setPadding(0, (int) cardView.getRadius(), 0, 0);
            }
            else if (position == this.indexes.size() - 1)
            {
                view.setPadding(0, 0, 0, (int) cardView.getRadius());
            }
            position++;
        }
        // supprimer les anciens éléments en trop
        if (internalViewGroup.getChildCount() > position)
        {
            for (int i = position, length = internalViewGroup.getChildCount(); i < length; i++)
            {
                if (internalViewGroup.getChildAt(i) != null)
                {
                    internalViewGroup.removeViewAt(i);
                }
            }
        }
        else
        {
            this.updateScrollBarOnRecyclerViewScroll(true);
        }
    }

    /**
     * Read only by updateIndexes, so it takes effect at the next initializeOrUpdate or
     * updateListSize. The value must be non-empty.
     */
    public void overrideFirstIndexChar(final String firstIndexChar)
    {
        this.firstIndexChar = firstIndexChar;
    }

    private Map<CollationKey, Integer> updateIndexes(ListSize listSize)
    {
        Map<CollationKey, Integer> indexes = this.fullIndexes;
        // A TreeMap on CollationKey orders entries by collation, so firstIndexChar takes its slot
        // from the collator. A firstIndexChar that collates equal to a letter is replaced by that
        // letter's entry.
        Map<CollationKey, Integer> indexesClean = new TreeMap<>();
        CollationKey keyDefault = Collator.getInstance().getCollationKey(this.firstIndexChar);
        indexesClean.put(keyDefault, 0);

        // afficher les lettres en partant de A
        char i;
        int letterStep = 2;
        if (listSize == ListSize.SMALL)
        {
            letterStep = 4;
        }
        else if (listSize == ListSize.LONG)
        {
            letterStep = 2;
        }
        else if (listSize == ListSize.VERY_LONG)
        {
            letterStep = 1;
        }
        for (int c = 0; c < 26; c += letterStep)
        {
            i = (char) (c + 'A');
            CollationKey key = Collator.getInstance().getCollationKey(String.valueOf(i));
            // si l'index existe
            if (indexes.containsKey(key))
            {
                // ajouter l'index
                indexesClean.put(key, indexes.get(key));
            }
            // si l'index n'existe pas
            else
            {
                // trouver l'index
                // si la lettre précédente ne contient pas d'index alors on enregistre les index original depuis le début
                CollationKey previousKey = Collator.getInstance().getCollationKey(String.valueOf((char) (i - letterStep)));
                if (indexesClean.get(previousKey) == null)
                {
                    indexesClean.put(key, 0);
                }
                else
                {
                    int lookAheadCharCount = i;
                    CollationKey lookAheadKey = key;
                    while (indexes.get(lookAheadKey) == null && lookAheadCharCount <= 'Z')
                    {
                        lookAheadCharCount++;
                        lookAheadKey = Collator.getInstance().getCollationKey(String.valueOf((char) lookAheadCharCount));
                    }
                    if (indexes.get(lookAheadKey) != null)
                    {
                        indexesClean.put(Collator.getInstance().getCollationKey(String.valueOf(i)), indexes.get(lookAheadKey));
                    }
                    // à défaut d'avoir la lettre Z dans l'index, prendre la dernière entrée
                    else
                    {
                        // With empty fullIndexes the letter is left out entirely.
                        if (indexes.size() > 0)
                        {
                            indexesClean.put(key, (Integer) indexes.values().toArray()[indexes.size() - 1]);
                        }
                    }
                }
            }
        }
        return indexesClean;
    }

    private String logEntry(Map.Entry<CollationKey, Integer> entry)
    {
        String ret = "";
        if (entry != null && entry.getValue() != null)
        {
            ret += "position=" + entry.getValue();
        }
        else
        {
            ret += "position=NULL";
        }
        ret += " collation=";
        if (entry != null && entry.getKey() != null)
        {
            ret += entry.getKey().getSourceString();
        }
        else
        {
            ret += "NULL";
        }
        return ret;
    }

    /**
     * Maps an adapter position to a displayed key. An exact match returns the earliest entry with
     * that position. Otherwise it returns the nearest entry at or below the position, with the
     * later entry winning ties. With endIsInferior it instead returns the nearest entry at or
     * above, the earlier entry winning ties, or the last entry when none is above. Example with
     * {0=0, A=0, E=12, I=12}: position 7 gives A, position 12 gives E, and position 7 with
     * endIsInferior gives E.
     */
    private CollationKey getIndexKeyFromPosition(int position, boolean endIsInferior)
    {
        CollationKey collationKeyPositionIfEqual = null;
        CollationKey collationKeyDirectInferior = null;
        CollationKey collationKeyPositionNearbyPlus = null;
        CollationKey collationKeyPositionNearbyMinus = null;

        Map.Entry<CollationKey, Integer> entryDirectInferior = null;
        Map.Entry<CollationKey, Integer> entryPositionIfEqual = null;
        Map.Entry<CollationKey, Integer> entryPositionNearbyMinus = null;
        Map.Entry<CollationKey, Integer> entryPositionNearbyPlus = null;
        for (Iterator<Map.Entry<CollationKey, Integer>> iterator = this.indexes.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry<CollationKey, Integer> entry = iterator.next();
            if (position == entry.getValue() && entryPositionIfEqual == null)
            {
                collationKeyPositionIfEqual = entry.getKey();
                entryPositionIfEqual = entry;
            }
            if (entryPositionNearbyMinus == null)
            {
                entryPositionNearbyMinus = entry;
            }
            if (entry.getValue() <= position && entry.getValue() >= entryPositionNearbyMinus.getValue())
            {
                collationKeyPositionNearbyMinus = entry.getKey();
                entryPositionNearbyMinus = entry;
            }
            if (entry.getValue() >= position && (entryPositionNearbyPlus == null || entry.getValue() < entryPositionNearbyPlus.getValue()))
            {
                collationKeyPositionNearbyPlus = entry.getKey();
                entryPositionNearbyPlus = entry;
            }
            // dernière entrée parcourue
            collationKeyDirectInferior = entry.getKey();
            entryDirectInferior = entry;
        }
        if (collationKeyPositionNearbyPlus == null)
        {
            collationKeyPositionNearbyPlus = collationKeyDirectInferior;
            entryPositionNearbyPlus = entryDirectInferior;
        }
        if (endIsInferior)
        {
            return collationKeyPositionNearbyPlus;
        }
        return collationKeyPositionIfEqual != null ? collationKeyPositionIfEqual : collationKeyPositionNearbyMinus;
    }

    public RecyclerViewOnScrollListener getRecyclerViewOnScrollListener()
    {
        return this.recyclerViewOnScrollListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        long timestamp = System.currentTimeMillis();
        // Touches closer than 25 ms to the last handled one are ignored and left unconsumed, so a
        // drag does not call scrollToPositionWithOffset on every move event.
        if (timestamp - this.lastOnTouch < 25)
        {
            return false;
        }

        ViewGroup viewGroup = (ViewGroup) v;

        View child = this.getTouchedChildView(viewGroup, event);
        // A touch below every letter selects the last letter.
        if (child == null)
        {
            child = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        }

        Log.d("BASTIEN", "onTouch: touchedChildView = " + child.getTag() + " " + ((TextView) child).getText());
        this.lastOnTouch = timestamp;
        ((LinearLayoutManager) this.recyclerViewItemIndexKeyListener.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset((Integer) child.getTag(), 0);

        return true;
    }

    /**
     * With an event, it returns the child whose vertical bounds contain the touch. Failing that,
     * it returns the first child whose top is at or below the touch, so a touch in a gap picks the
     * next letter down. With a key, the comparison is by identity against the tag set in
     * initializeOrUpdate.
     */
    private View getChildViewByEventOrIndexKey(ViewGroup viewGroup, MotionEvent event, CollationKey indexKey)
    {
        for (int i = 0, length = viewGroup.getChildCount(); i < length; i++)
        {
            View child = viewGroup.getChildAt(i);

            if (event != null)
            {
                float eventY = event.getY();
                float childMinY = child.getY();
                float childMaxY = childMinY + child.getMeasuredHeight();
                if (eventY >= childMinY && eventY <= childMaxY)
                {
                    // touchedChild trouvé
                    return viewGroup.getChildAt(i);
                }
            }
            else if (indexKey != null)
            {
                if (!(child instanceof TextView))
                {
                    continue;
                }
                if (child.getTag(R.id.common_scroll_bar_view_char_key) == indexKey)
                {
                    // touchedChild trouvé
                    return viewGroup.getChildAt(i);
                }
            }
            if (event != null && child.getY() >= event.getY() || indexKey != null && (child instanceof TextView) && child.getTag(R.id.common_scroll_bar_view_char_key) == indexKey)
            {
                // touchedChild trouvé
                return viewGroup.getChildAt(i);
            }
        }
        return null;
    }

    private View getTouchedChildView(ViewGroup viewGroup, MotionEvent event)
    {
        return this.getChildViewByEventOrIndexKey(viewGroup, event, null);
    }

    private View getChildViewByIndexKey(ViewGroup viewGroup, CollationKey indexKey)
    {
        return this.getChildViewByEventOrIndexKey(viewGroup, null, indexKey);
    }

    /**
     * doScroll moves the list to the letter's position; the list stays put when it is false or
     * recyclerView is null. The first and last slots also colour the overlay behind the card's
     * rounded ends so the highlight fills the corner.
     */
    private void setSelectedChildView(View child, boolean doScroll, RecyclerView recyclerView)
    {
        if (child != null)
        {

            if (doScroll && recyclerView != null && child.getTag() instanceof Integer)
            {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset((Integer) child.getTag(), 0);
            }
            child.setBackgroundColor(this.accentColor);

            // colorier le haut
            if ((Integer) child.getTag(R.id.common_scroll_bar_view_index) == 0)
            {
                this.getCardViewOverlayTop().setBackgroundColor(this.accentColor);
            }
            // colorier le bas
            if ((Integer) child.getTag(R.id.common_scroll_bar_view_index) == ((Integer) child.getTag(R.id.common_scroll_bar_view_total)) - 1)
            {
                this.getCardViewOverlayBottom().setBackgroundColor(this.accentColor);
            }
        }
    }

    private void resetBackgroundColorsOfAllViews(ViewGroup viewGroup)
    {
        for (int i = 0, length = viewGroup.getChildCount(); i < length; i++)
        {
            View child = viewGroup.getChildAt(i);
            child.setBackgroundColor(this.backgroundColor);
        }
        // réinitialisation des couleurs du haut et du bas
        this.getCardViewOverlayTop().setBackgroundColor(this.backgroundColor);
        this.getCardViewOverlayBottom().setBackgroundColor(this.backgroundColor);
    }

    /**
     * Highlights every letter from firstIndexKey through lastIndexKey inclusive, in map order,
     * after resetting all colours. If firstIndexKey is not the same object as one of the map keys,
     * nothing is highlighted.
     */
    private void setItemScrollBarVisible(ViewGroup viewGroup, CollationKey firstIndexKey, CollationKey lastIndexKey)
    {
        if (firstIndexKey != null && lastIndexKey != null)
        {
            this.resetBackgroundColorsOfAllViews(viewGroup);
            View childView;
            boolean found = false;
            for (Iterator<Map.Entry<CollationKey, Integer>> iterator = ScrollBarViewManager.this.indexes.entrySet().iterator(); iterator.hasNext(); )
            {
                Map.Entry<CollationKey, Integer> entry = iterator.next();
                if (entry.getKey() == firstIndexKey)
                {
                    found = true;
                }
                if (found)
                {
                    childView = ScrollBarViewManager.this.getChildViewByIndexKey(viewGroup, entry.getKey());
                    // doScroll = false : seule la plage de lettres est mise en évidence, sans déplacer la liste
                    ScrollBarViewManager.this.setSelectedChildView(childView, false, null);
                }
                if (entry.getKey() == lastIndexKey)
                {
                    found = false;
                }
            }
        }
    }

    /**
     * Unless fromOutside is set, it redraws only when both the first and the last visible
     * positions have changed and neither is negative. An empty list yields -1 and is skipped.
     * endIsInferior is set for the final adapter item so it resolves to the key at or above it.
     */
    void updateScrollBarOnRecyclerViewScroll(boolean fromOutside)
    {
        RecyclerView rv = ScrollBarViewManager.this.recyclerViewItemIndexKeyListener.getRecyclerView();
        int totalItemsCount = rv.getAdapter().getItemCount();
        int firstVisibleItemPosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();

        if (ScrollBarViewManager.this.recyclerViewItemIndexKeyListener.getRecyclerView() != null)
        {
            if (fromOutside || firstVisibleItemPosition != ScrollBarViewManager.this.lastFirstVisible && (firstVisibleItemPosition >= 0 && lastVisibleItemPosition != ScrollBarViewManager.this.lastLastVisible) && (lastVisibleItemPosition >= 0 && ScrollBarViewManager.this.recyclerViewItemIndexKeyListener != null))
            {
                // Remembered so that scroll callbacks which do not change the visible range cause
                // no redraw.
                ScrollBarViewManager.this.lastFirstVisible = firstVisibleItemPosition;
                ScrollBarViewManager.this.lastLastVisible = lastVisibleItemPosition;

                CollationKey firstIndexKey = this.getIndexKeyFromPosition(firstVisibleItemPosition, firstVisibleItemPosition == totalItemsCount - 1);
                CollationKey lastIndexKey = this.getIndexKeyFromPosition(lastVisibleItemPosition, lastVisibleItemPosition == totalItemsCount - 1);

                ViewGroup viewGroup = this.getInternalViewGroup();
                this.setItemScrollBarVisible(viewGroup, firstIndexKey, lastIndexKey);
            }
        }
    }

    /**
     * Rebuilds with the stored indexes and colours. It does nothing before the first
     * initializeOrUpdate or after release.
     */
    public void updateListSize(Context context, ListSize listSize)
    {
        if (this.recyclerViewItemIndexKeyListener != null)
        {
            this.initializeOrUpdate(context, this.recyclerViewItemIndexKeyListener, this.fullIndexes, listSize, this.accentColor, this.backgroundColor);
        }
    }

    // like a destructor
    public void release()
    {
        if (this.recyclerViewItemIndexKeyListener != null)
        {
            RecyclerView recyclerView = this.recyclerViewItemIndexKeyListener.getRecyclerView();
            if (recyclerView != null)
            {
                recyclerView.removeOnScrollListener(this.recyclerViewOnScrollListener);
            }
        }
        this.recyclerViewItemIndexKeyListener = null;
        this.recyclerViewOnScrollListener = null;
    }

    private ViewGroup getInternalViewGroup()
    {
        return this.recyclerViewItemIndexKeyListener.getScrollBarViewGroup().findViewById(R.id.common_scroll_bar_view_sub_views);
    }

    private View getCardViewOverlayTop()
    {
        return this.recyclerViewItemIndexKeyListener.getScrollBarViewGroup().findViewById(R.id.common_scroll_bar_view_overlay_top);
    }

    private View getCardViewOverlayBottom()
    {
        return this.recyclerViewItemIndexKeyListener.getScrollBarViewGroup().findViewById(R.id.common_scroll_bar_view_overlay_bottom);
    }

    private class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener
    {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            ScrollBarViewManager.this.updateScrollBarOnRecyclerViewScroll(false);
        }
    }

}
