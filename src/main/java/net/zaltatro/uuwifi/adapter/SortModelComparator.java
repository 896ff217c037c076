package net.zaltatro.uuwifi.adapter;

import java.util.Comparator;

import net.zaltatro.uuwifi.bean.SortModel;

public class SortModelComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareSortLetters((SortModel) lhs, (SortModel) rhs);
    }

    // "@" sorts before everything, "#" after everything
    public int compareSortLetters(SortModel lhs, SortModel rhs) {

        // Equal letters compare equal; after that the lhs checks come first, so "@" on the left
        // wins even against "#" on the right.
        if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
            return 0;
        } else if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
            return -1;
        } else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
            return 1;
        } else {
            // Other letters use plain String order, which is case-sensitive.
            return lhs.getSortLetters().compareTo(rhs.getSortLetters());
        }

    }
}
