package com.renlenor.mybuilder.interfaces;

/**
 * Click callbacks of list items: the item, the view clicked and the action it stands for.
 */
public interface ItemClickListener<T, V, I> {

    void onItemClicked(T item, V view, I itemAction);

    interface OnOneClickListener<T> {
        /**
         * True when the click was handled.
         */
        boolean onItemClicked(T item);
    }

    interface OnClickListener<T> {
        void onItemClick(T item);
    }
}
