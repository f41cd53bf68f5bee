package com.velvonor.file.explorer.file.finder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A where clause and its arguments, grown clause by clause. No clause (null or "") matches every
 * row.
 */
public class QueryBuilder {
    public String selection;
    public String[] selectionArgs;

    public QueryBuilder() {
    }

    public QueryBuilder(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    /** ANDs the clause on. */
    public void append(String clause, String[] args) {
        combine(clause, "and", args);
    }

    /**
     * Joins the clause on with op ("and" or "or") as "(selection) op (clause)"; its args go after
     * the existing ones, in placeholder order.
     */
    public void combine(String clause, String op, String[] args) {
        if (TextUtils.isEmpty(clause)) return;
        if (TextUtils.isEmpty(selection)) {
            // Matching every row OR anything still matches every row.
            if ("or".equalsIgnoreCase(op)) return;
            selection = clause;
        } else {
            selection = "(" + selection + ") " + op + " (" + clause + ")";
        }
        ArrayList<String> all = new ArrayList<>();
        if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
        if (args != null) all.addAll(Arrays.asList(args));
        selectionArgs = all.toArray(new String[0]);
    }
}
