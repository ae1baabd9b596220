package aleksandar.mydiary.Adapters;

import aleksandar.mydiary.Fragments.HomeFragment;
import aleksandar.mydiary.Fragments.SettingsFragment;
import aleksandar.mydiary.Fragments.SpecialsFragment;
import aleksandar.mydiary.Fragments.ThemesFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * MainPagerAdapter class
 *
 * class responsible for the pages of MainActivity, in the bottom bar's order: home, customize,
 * coming soon and settings
 * */

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions match the page-selected switch in MainActivity.
        switch (position) {
            case 1:
                return new ThemesFragment();
            case 2:
                return new SpecialsFragment();
            case 3:
                return new SettingsFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {

        return 4;

    }

    /**
     * POSITION_NONE makes notifyDataSetChanged build every page again, so the home list reloads
     * its entries after one is saved or deleted.
     */
    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;

    }
}
