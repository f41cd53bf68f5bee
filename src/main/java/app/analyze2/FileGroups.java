/*
 * Holds storage files split into image, video, audio and document lists. totalLength does not
 * follow changes to the lists. computeTotalLength resets it and re-adds each file's length()
 * across all four lists, and count sums the list sizes.
 */
package app.analyze2;

import java.util.ArrayList;
import java.util.List;

import app.storage.StorageFile;

public class FileGroups {
    public List<StorageFile> images = new ArrayList<>();
    public List<StorageFile> videos = new ArrayList<>();
    public List<StorageFile> audios = new ArrayList<>();
    public List<StorageFile> documents = new ArrayList<>();

    public long totalLength = 0;

    public int count() {
        return images.size() + videos.size() + audios.size() + documents.size();
    }

    public void computeTotalLength() {
        totalLength = 0;
        for (StorageFile file : images) {
            totalLength += file.length();
        }
        for (StorageFile file : videos) {
            totalLength += file.length();
        }
        for (StorageFile file : audios) {
            totalLength += file.length();
        }
        for (StorageFile file : documents) {
            totalLength += file.length();
        }
    }
}
