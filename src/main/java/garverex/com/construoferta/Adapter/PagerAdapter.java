/*
 * Supplies the three pages of a tabbed screen, in a fixed order: account information, favourites
 * and settings. Only the settings page receives the mechanism and person, through
 * ConfiguracionFragment.newInstance; the other two are created without arguments.
 */
package garverex.com.construoferta.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import garverex.com.construoferta.ConfiguracionFragment;
import garverex.com.construoferta.CuentaFragment;
import garverex.com.construoferta.DeseosFragment;
import garverex.com.construoferta.Modelo.Person;

public class PagerAdapter extends FragmentStatePagerAdapter {

    String mecanismo;
    Person person;

    public PagerAdapter(FragmentManager fm,String mecanismo, Person person) {
        super(fm);
        this.mecanismo=mecanismo;
        this.person=person;
    }

    /**
     * Positions outside 0 to 2 return null; getCount keeps the pager inside that range.
     */
    @Override
    public Fragment getItem(int position) {

        Fragment frag = null;

        switch (position){
            case 0:
                frag=new CuentaFragment();
                break;
            case 1:
                frag=new DeseosFragment();
                break;
            case 2:
                frag= ConfiguracionFragment.newInstance(mecanismo,person);
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Titles follow the same order as getItem; an unknown position gets a single space.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        String title=" ";

        switch (position){
            case 0:
                title="Información";
                break;
            case 1:
                title="Favoritos";
                break;
            case 2:
                title="Configuración";
                break;
        }
        return title;
    }
}
