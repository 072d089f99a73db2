/*
 * Profile screen with tabs. The mecanismo and Person passed in the intent feed a PagerAdapter
 * whose pages are linked to the TabLayout. Back and the toolbar's up arrow both reopen
 * MainActivity with the same mecanismo and finish this screen.
 */
package garverex.com.construoferta;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import garverex.com.construoferta.Adapter.PagerAdapter;
import garverex.com.construoferta.Modelo.Person;

public class PerfilActivity extends AppCompatActivity {

    private String mecanismo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mecanismo = getIntent().getStringExtra("mecanismo");
        Person person = (Person) getIntent().getSerializableExtra("person");

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mecanismo, person));
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        // Opens on the tab given by the tab extra, or on the first when it is absent.
        pager.setCurrentItem(getIntent().getIntExtra("tab", 0));
    }

    @Override
    public void onBackPressed() {
        // Starts a new MainActivity instead of returning, so the main screen is rebuilt with the
        // mecanismo this screen received.
        Intent irPrincipal = new Intent(this, MainActivity.class);
        irPrincipal.putExtra("mecanismo", mecanismo);
        startActivity(irPrincipal);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
