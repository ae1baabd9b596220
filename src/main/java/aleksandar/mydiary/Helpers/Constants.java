/*
 * Process-wide singleton holding state that screens share: the chosen background number, a button
 * colour, drawable id lists and the main activity. It also keeps a stack of open activities.
 * addActivity pushes onto that stack, removeActivity finishes and pops the newest entry, and
 * clearActivities finishes and drops every entry. listDrawables finds numbered drawables by name
 * prefix, returns their ids in a caller-supplied list and stores their names in names.
 */
package aleksandar.mydiary.Helpers;

import aleksandar.mydiary.MainActivity;
import aleksandar.mydiary.R;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Constants {
    private static Constants ourInstance;
    private List<Activity> activities;
    //number of the background image
    public int appBackground;
    /**
     * -1 means no colour has been chosen; NotificationsActivity recolours its cards only when this
     * differs from -1.
     */
    public int buttonsColor=-1;
    public MainActivity mainActivity;

    public ArrayList<Integer>emotions;
    public ArrayList<Integer>backgrounds;
    public ArrayList<Integer>cards;
    public ArrayList<Integer>stickers;

    public static String IMAGE_MODE;
    public ArrayList<String>names;

    /**
     * Created lazily on first call, together with its activity list, so the list is never null
     * once an instance exists.
     */
    public static Constants getInstance() {
        if (ourInstance==null) {
            ourInstance = new Constants();
            ourInstance.activities=new ArrayList<>();
        }
        return ourInstance;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void addActivity(Activity activity) {
        ourInstance.activities.add(activity);
    }

    /**
     * Does nothing on an empty stack; a null top entry is still removed, just not finished.
     */
    public void removeActivity() {
        if (ourInstance.activities.size()>0) {
            if (ourInstance.activities.get(ourInstance.activities.size()-1)!=null) {
                ourInstance.activities.get(ourInstance.activities.size()-1).finish();
            }
            ourInstance.activities.remove(ourInstance.activities.size()-1);
        }
    }

    public void clearActivities() {
        for (Activity activity:ourInstance.activities) {
            if (activity!=null) {
                activity.finish();
            }
        }
        ourInstance.activities.clear();
    }

    /**
     * Keeps only fields whose name is the prefix followed directly by a digit, so prefix "bg_"
     * takes "bg_3" but not "bg_dark". names is replaced by a new list on every call. resources may
     * be null, in which case only names is filled.
     */
    public void listDrawables(String prefix, Context context, ArrayList<Integer>resources ) {
        Field[] fields=R.drawable.class.getFields();
        if (resources!=null)resources.clear();
        if (names!=null)names.clear();
        names=new ArrayList<>();
        for(Field field : fields) {
            if (field.getName().startsWith(prefix) && Character.isDigit(field.getName().charAt(prefix.length())) ) {
                int resImg=context.getResources().getIdentifier(field.getName(),
                        "drawable", context.getPackageName());
                names.add(field.getName());
                if (resources!=null)resources.add(resImg);
            }
        }
    }


}
