/*
 * Tests Master, the launcher activity that lists the question modules as buttons with check boxes.
 * Start opens the menu, passing my_where_clause and my_modules in the intent. Modules are rows of
 * a module table, each with a name and a LIKE pattern. Tests rewrite that table with raw SQL
 * before launching to cover three (the shipped data), five, one and zero modules. Each case checks
 * the labels, the intent extras, and whether Master finishes.
 */
package rudy.dvmquiz1.biochem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterTest extends AppFlow {

    @Test
    public void picksModulesAndStartsTheMenuOnThem() {
        Master master = launch();
        assertEquals("24 questions, 20 images", text(master, R.id.tv_title3));
        assertEquals("2.33", text(master, R.id.tv_version));
        assertEquals("3 modules found", text(master, R.id.tv_modules));
        assertEquals("Carbohydrates [8]", text(master, R.id.btn_1));
        assertEquals("Proteins [8]", text(master, R.id.btn_3));
        // With only three modules, the fourth button and its check box are hidden.
        assertEquals(View.GONE, master.findViewById(R.id.btn_4).getVisibility());
        assertEquals(View.GONE, master.findViewById(R.id.checkBox4).getVisibility());

        // Tapping a module's button ticks its check box and relabels Start to say it covers the
        // selection.
        master.findViewById(R.id.btn_1).performClick();
        assertTrue(((CheckBox) master.findViewById(R.id.checkBox1)).isChecked());
        assertEquals("Start (selected)", text(master, R.id.btn_all));
        master.findViewById(R.id.btn_3).performClick();
        master.findViewById(R.id.btn_all).performClick();
        DVMQuiz menu = follow(master, DVMQuiz.class).get();
        // The menu gets the union of both modules: names joined by a comma and a space, 8+8 = 16
        // questions.
        assertEquals("Carbohydrates, Proteins", text(menu, R.id.tv_title2));
        assertEquals("16 questions, 13 images", text(menu, R.id.tv_title3));
        assertEquals("2.33", text(menu, R.id.tv_version));

        master.findViewById(R.id.btn_1).performClick();
        master.findViewById(R.id.btn_3).performClick();
        // Unticking both brings back Start (all), which sends "1=1" and an empty module list.
        // Master stays open after starting the menu.
        assertEquals("Start (all)", text(master, R.id.btn_all));
        master.findViewById(R.id.btn_all).performClick();
        Intent all = shadowOf(master).getNextStartedActivity();
        assertEquals("1=1", all.getStringExtra("my_where_clause"));
        assertEquals("", all.getStringExtra("my_modules"));
        assertFalse(master.isFinishing());
    }

    @Test
    public void fiveModulesJoinEveryKeywordButNameThree() {
        // The five modules are listed by name, so Liver comes third with 4 questions.
        sql("INSERT INTO module VALUES ('Liver', '%liver%'), ('Ruminants', '%rumen%')");
        Master master = launch();
        assertEquals("5 modules found", text(master, R.id.tv_modules));
        assertEquals("Liver [4]", text(master, R.id.btn_3));
        assertEquals(View.GONE, master.findViewById(R.id.tv_spacer3).getVisibility());
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5}) {
            master.findViewById(id).performClick();
        }
        master.findViewById(R.id.btn_all).performClick();
        Intent start = shadowOf(master).getNextStartedActivity();
        // With all five ticked, the patterns are ORed in the listed order, but my_modules names
        // only the first three.
        assertEquals("(qtext LIKE \"%%glucose%%\" OR qtext LIKE \"%%fat%%\" OR qtext LIKE \"%%liver%%\""
                + " OR qtext LIKE \"%%protein%%\" OR qtext LIKE \"%%rumen%%\")", start.getStringExtra("my_where_clause"));
        assertEquals("Carbohydrates, Lipids, Liver", start.getStringExtra("my_modules"));
    }

    @Test
    public void oneModuleOpensTheMenuAtOnceAndNoneClosesTheApp() {
        sql("DELETE FROM module WHERE module <> 'Lipids'");
        Master master = launch();
        // With a single module, Master starts the menu by itself on "1=1" with that module's name,
        // then finishes.
        Intent start = shadowOf(master).getNextStartedActivity();
        assertEquals("1=1", start.getStringExtra("my_where_clause"));
        assertEquals("Lipids", start.getStringExtra("my_modules"));
        assertTrue(master.isFinishing());
        // The lone module is labelled with the count of every question, 24, not only its own
        // matches.
        assertEquals("Lipids [24]", text(master, R.id.btn_1));

        sql("DELETE FROM module");
        Master empty = launch();
        // With no modules, nothing is started and the count reads 0. The dialog's OK button
        // finishes Master.
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertEquals("0 modules found", text(empty, R.id.tv_modules));
        assertEquals("Dang! No Modules Found.", shadowOf(dialog()).getTitle());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(empty.isFinishing());
    }

    @Test
    public void infoShowsHelpAndGearOpensSettings() {
        Master master = launch();
        // The info button shows masterinfomsg in a dialog, and the gear starts PreferenceSelect.
        master.findViewById(R.id.show_info).performClick();
        assertEquals(master.getString(R.string.masterinfomsg), message(dialog()));
        master.findViewById(R.id.btn_settings).performClick();
        assertEquals(PreferenceSelect.class.getName(),
                shadowOf(master).getNextStartedActivity().getComponent().getClassName());
    }
}
