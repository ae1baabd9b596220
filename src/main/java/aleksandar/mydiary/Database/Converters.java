package aleksandar.mydiary.Database;

import android.arch.persistence.room.TypeConverter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;

/**
 * Room type converters: a Date is kept as its milliseconds, a list of image paths as a JSON array
 * text. A null or empty stored list comes back as an empty list.
 */
public class Converters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static ArrayList<String> fromString(String value) {
        ArrayList<String> list = new ArrayList<>();
        if (value == null || value.isEmpty())
            return list;
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<String> list) {
        return list == null ? null : new JSONArray(list).toString();
    }
}
