package app.analyze2;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.analysis.FileAnalyzer;

import app.scan.FileEntry;

/**
 * The published result of one analysis: the scanned tree, every collector and the category rows.
 */
public class AnalysisState {
    public FileEntry root;
    public FileGroups groups;
    public SizeCollector sizeStats;
    public DuplicateFinder duplicates;
    public MutableLiveData<AnalyzeOverview> overview;
    public FileCollector hashStats;
    public ProgressStats sorter;
    public List<CategoryItem> categories;
    public FileAnalyzer.JunkGroup junk;
}
