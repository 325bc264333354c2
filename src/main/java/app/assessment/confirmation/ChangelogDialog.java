/*
 * Shows a "what's new" dialog built from the raw changelog resource. onCreateView restores the
 * minimum version and reads the resource through loadChangelog, which groups lines into sections
 * of items. addSections then turns each section into header, item and detail TextViews plus a
 * divider inside the content layout. Version sections are kept only when Utilities.isVersionHigher
 * accepts their title against minVersion; callers set minVersion with setMinVersion, and
 * onSaveInstanceState carries it across re-creation. The dismiss button may open a first-login
 * dialog before closing this one.
 */
package app.assessment.confirmation;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.FirebasePostException;
import com.pelnerel.trackitassessment.utilities.FontUtils;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ChangelogDialog extends DialogFragment {
    LinearLayout contentLayout;
    private String minVersion;
    /**
     * Bundle key under which minVersion is saved and restored.
     */
    private final String KEY_MIN_VERSION = "mMinVersion";
    SharedPreferences preferences;

    /**
     * Level codes passed to styleTextView to pick padding, text size and colour for headers, items
     * and details.
     */
    private final int LEVEL_HEADER = 0;
    private final int LEVEL_ITEM = 1;
    private final int LEVEL_DETAIL = 2;

    /**
     * One changelog block: its title from the header line and the items that follow it up to the
     * next blank line.
     */
    class ChangelogSection {
        ChangelogSection(String title){
            lines = new ArrayList<>();
            this.title = title;
        }
        String title;
        ArrayList<ChangelogItem> lines;
    }

    /**
     * One item line; detail stays null when the line has no "//" part.
     */
    class ChangelogItem {
        ChangelogItem(String text, String detail){
            this.text = text;
            this.detail = detail;
        }
        String text;
        String detail;
    }

    // Header written as "# title #"
    private ChangelogSection parseTitleHeader(String line){
        // Takes the text between the first and last '#', so "# Fixes #" gives the title "Fixes".
        int start = line.indexOf('#');
        int end = line.lastIndexOf('#');
        return new ChangelogSection(line.substring(start+1, end).trim());
    }

    // Header written as "[version]"
    private ChangelogSection parseVersionHeader(String line){
        // Takes the text between the first '[' and the last ']', trimmed, so "[ abc ]" gives
        // "abc".
        int start = line.indexOf('[');
        int end = line.lastIndexOf(']');
        return new ChangelogSection(line.substring(start+1, end).trim());
    }

    /**
     * Full-width, content-height params shared by every row and by the divider.
     */
    private LinearLayout.LayoutParams createWrapParams(){
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addSections(ArrayList<ChangelogSection> sections){
        // loadChangelog returns null when the resource can't be read, and the dialog then shows no
        // entries.
        if (sections == null)
            return;
        for (ChangelogSection section : sections) {
            TextView headerView = new TextView(getActivity(), null, android.R.style.TextAppearance_Holo_Medium_Inverse);
            headerView.setText(section.title);
            styleTextView(headerView, LEVEL_HEADER);
            contentLayout.addView(headerView);

            for (ChangelogItem changelogItem : section.lines) {
                TextView listItemView = new TextView(getActivity(), null, android.R.style.TextAppearance_Holo_Medium_Inverse);
                listItemView.setText(changelogItem.text);
                styleTextView(listItemView, LEVEL_ITEM);
                contentLayout.addView(listItemView);
                // A detail row is added only for a non-empty detail, so an item without "//"
                // produces a single row.
                if (changelogItem.detail != null && !changelogItem.detail.isEmpty()){
                    TextView detailView = new TextView(getActivity(), null, android.R.style.TextAppearance_Holo_Medium_Inverse);
                    detailView.setText(changelogItem.detail);
                    styleTextView(detailView, LEVEL_DETAIL);
                    contentLayout.addView(detailView);
                }
            }
            // Divider closing each section: a 1-pixel-high ImageView whose FIT_XY scale stretches
            // the divider drawable across the full width, with std_spacing above it.
            ImageView div = new ImageView(getActivity());
            LinearLayout.LayoutParams divParams = createWrapParams();
            divParams.height = 1;
            divParams.setMargins(0, (int)getResources().getDimension(R.dimen.std_spacing), 0, 0);
            div.setLayoutParams(divParams);
            div.setImageResource(android.R.drawable.divider_horizontal_bright);
            div.setScaleType(ImageView.ScaleType.FIT_XY);
            contentLayout.addView(div);
        }
    }

    private void styleTextView(TextView t, int level){
        t.setLayoutParams(createWrapParams());
        // getDimension returns pixels as a float and the cast drops the fraction. Example: with
        // std_spacing at 16 px, a header gets top padding 26 px, an item 16 px and a detail 2 px.
        int padding = (int) getResources().getDimension(R.dimen.std_spacing);

        switch (level) {
            case LEVEL_HEADER:
                t.setPadding(padding, padding + 10, padding, 0);
                // setTextAppearance resets typeface and colour from the style, so the bold flag
                // and the colours are applied after it.
                t.setTextAppearance(getActivity(), R.style.vigilTextAppearanceLarge);
                t.setTypeface(t.getTypeface(), android.graphics.Typeface.BOLD);
                FontUtils.setRobotoFont(getActivity(), t);

                break;

            case LEVEL_ITEM:
                t.setPadding(padding, padding, padding, 0);
                t.setTextAppearance(getActivity(), R.style.vigilTextAppearanceLarge);
                FontUtils.setRobotoFont(getActivity(), t);
                t.setTextColor(getResources().getColor(R.color.android_gray_dark_2));

                break;

            case LEVEL_DETAIL:
                t.setPadding(padding, 2, padding, 0);
                t.setTextAppearance(getActivity(), R.style.vigilTextAppearanceMedium);
                FontUtils.setRobotoFont(getActivity(), t);
                t.setTextColor(getResources().getColor(R.color.android_gray_dark));
                break;
        }

        // Applied after the switch, so all three levels are left-aligned.
        t.setGravity(Gravity.LEFT);
    }

    // Item line: "-text" with an optional "//detail" part
    public ChangelogItem parseItem(String line){
        String detail = null;

        // Drops the leading '-' and splits on "//", using only the first two parts. "-Faster sync
        // // on slow networks" gives the text "Faster sync" and the detail "on slow networks". A
        // line of just "-//" splits into no parts and yields null, which loadChangelog skips.
        String[] components = line.substring(1).split("//");

        if (components.length < 1)
            return null;
        if (components.length > 1)
            detail = components[1].trim();

        return new ChangelogItem(components[0].trim(), detail);
    }

    private ArrayList<ChangelogSection> loadChangelog(){
        InputStream inputStream = null;
        BufferedReader fileIn = null;
        // Sections are collected in file order; currentSection is the block being filled and is
        // null between blocks.
        ArrayList<ChangelogSection> result = new ArrayList<>();
        ChangelogSection currentSection = null;

        try {
            inputStream = getResources().openRawResource(R.raw.changelog);
            fileIn =  new BufferedReader(new InputStreamReader(inputStream));

            String line = fileIn.readLine();
            while (line != null){
                // A blank line closes the current section. A new header is therefore recognised
                // only at the start of the file or after a blank line, and a header line directly
                // under items is ignored.
                if (line.trim().isEmpty()){
                    if (currentSection != null)
                        currentSection = null;
                } else if (currentSection == null && line.contains("[")){
                    // The version section becomes current even when it is filtered out. Its items
                    // are still parsed, but they land in a section that is not in result and are
                    // dropped.
                    currentSection = parseVersionHeader(line);
                    if (currentSection != null && Utilities.isVersionHigher(currentSection.title, minVersion))
                        result.add(currentSection);
                } else if (currentSection == null && line.startsWith("#")){
                    currentSection = parseTitleHeader(line);
                    result.add(currentSection);
                } else if (currentSection != null && line.startsWith("-")){
                    ChangelogItem changelogItem = parseItem(line);
                    if (changelogItem != null)
                        currentSection.lines.add(changelogItem);
                }
                line = fileIn.readLine();
            }
        } catch (IOException e) {
            // A read failure or a missing resource returns null rather than a partial list; the
            // finally block still runs.
            return null;
        } catch (Resources.NotFoundException e0) {
            return null;
        }
        finally {
            // Both streams are closed only when the reader was created. A failure while closing is
            // reported through FirebasePostException instead of being thrown.
            if (fileIn != null)
                try {
                    fileIn.close();
                    inputStream.close();
                } catch (IOException e1) {
                    FirebasePostException.postException(e1);
                }
        }
        return result;
    }

    /**
     * Read by loadChangelog during onCreateView, so it must be set before the dialog's view is
     * created.
     */
    public void setMinVersion(String minVersion){
        this.minVersion = minVersion;
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The style is set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        // The dismiss button reads these preferences to decide whether to show the first-login
        // dialog.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.dialog_first_run, container);
        // After re-creation the saved value replaces the field, so filtering matches the first
        // showing.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_MIN_VERSION)){
            minVersion = savedInstanceState.getString(KEY_MIN_VERSION);
        }
        contentLayout = (LinearLayout) view.findViewById(R.id.content);
        Button dismissButton = (Button) view.findViewById(R.id.dismiss_button);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no web-service URL stored, the first-login dialog is shown on the
                // activity's fragment manager before this dialog closes.
                if (preferences.getString("vigilManagerWebServiceURL","").isEmpty()) {
                    FirstLoginDialog firstLoginDialog = new FirstLoginDialog(getActivity());
                    firstLoginDialog.show(getFragmentManager(), "firstLogin");
                }
                dismiss();
            }
        });

        // Content is built once per view creation and appended to the contentLayout looked up
        // above.
        addSections(loadChangelog());
        getDialog().setTitle(R.string.whats_new_in_vaa);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves minVersion so onCreateView can restore it.
        savedInstanceState.putString(KEY_MIN_VERSION, minVersion);
        super.onSaveInstanceState(savedInstanceState);
    }

}
