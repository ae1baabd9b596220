/*
 * Holds one diary entry as private fields with getters and setters. The DAO implementation calls
 * these to bind each field to its same-named column on write and to fill a new instance from each
 * cursor row on read.
 */
package aleksandar.mydiary.Database;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One diary entry, a row of the DiaryEntry table. A uid of 0 means the entry is not stored yet,
 * and the database assigns the next one on insert.
 */
@Entity
public class DiaryEntry {

    @PrimaryKey(autoGenerate = true)
    private int uid;

    /**
     * Matched by findByTitleDesc with LIKE. May be null, and is then stored as NULL.
     */
    private String description;

    private String mainImageUrl;

    /**
     * Stored as JSON text. Entries read from the database always have a non-null list, which is
     * empty when the column is NULL or empty. An entry built in code may still hold null.
     */
    private ArrayList<String> extraImageUrl;

    private int background;

    private int cardBackground;

    private int emotion;

    private int font;

    /**
     * Written with bindDouble and read back with getFloat.
     */
    private float size;

    private int color;

    /**
     * Stored as milliseconds. It orders getByDateDesc, getByDateAsc and findByTitleDesc. A null
     * date is kept as NULL and read back as null.
     */
    private Date date;

    /**
     * Is 0 on a fresh instance until setUid is called or a read fills it in.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public ArrayList<String> getExtraImageUrl() {
        return extraImageUrl;
    }

    // BackupActivity hands its list over as a List; every caller passes an ArrayList.
    public void setExtraImageUrl(List<String> extraImageUrl) {
        this.extraImageUrl = (ArrayList<String>) extraImageUrl;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getCardBackground() {
        return cardBackground;
    }

    public void setCardBackground(int cardBackground) {
        this.cardBackground = cardBackground;
    }

    public int getEmotion() {
        return emotion;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
