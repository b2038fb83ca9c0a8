// Stand-in for the changelog library's ChangeLogRecyclerView (not served as a jar): a list with a
// header row per version and a row per text of the app's res/xml/changelog.xml.
package it.gmariotti.changelibs.library.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A ListView here, not a RecyclerView as in the library.
 */
public class ChangeLogRecyclerView extends ListView {

    public ChangeLogRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final List<String> rows = new ArrayList<>();
        final Set<Integer> headers = new HashSet<>();
        // Reads res/xml/changelog, not the library's default res/raw/changelog, and ignores the
        // view's changelog attributes.
        int id = getResources().getIdentifier("changelog", "xml", context.getPackageName());
        if (id != 0) {
            try (XmlResourceParser parser = getResources().getXml(id)) {
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG)
                        continue;
                    if ("changelogversion".equals(parser.getName())) {
                        headers.add(rows.size());
                        rows.add(parser.getAttributeValue(null, "versionName"));
                    } else if ("changelogtext".equals(parser.getName())) {
                        rows.add("\u2022 " + parser.nextText());
                    }
                }
            } catch (Exception ex) {
                // a malformed changelog shows the rows read so far
            }
        }
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTypeface(null, headers.contains(position) ? Typeface.BOLD : Typeface.NORMAL);
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        });
    }
}
