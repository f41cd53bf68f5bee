/*
 * Finds documents of one type by handing the provider's selection as a filter to a type 1000
 * finder and, for the "document_other", "document_txt" and "document_root" types, to a type 4
 * finder as well. Results pass through a HashSet, so entries equal to one already added are
 * dropped and the returned order is not the query order.
 */
package com.velvonor.file.explorer.file.finder;

import com.velvonor.file.explorer.provider.NonMediaDocumentsProvider;

import java.util.ArrayList;
import java.util.HashSet;

public class DocumentsFinder extends BaseFileFinder {

    public final String documentType;

    public DocumentsFinder(String documentType) {
        this.documentType = documentType;

    }

    @Override
    public final ArrayList find() {
        System.currentTimeMillis();
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.selection = NonMediaDocumentsProvider.buildSelection(documentType, true);
        HashSet files = new HashSet<>();
        if ("document_other".equals(documentType)
                || "document_txt".equals(documentType)
                || "document_root".equals(documentType)) {
            files.addAll(new TextFinder(queryBuilder).queryMedia(4));
        }
        files.addAll(new OtherFinder(queryBuilder).queryMedia(1000));
        System.currentTimeMillis();
        files.size();
        return new ArrayList(files);
    }
}
