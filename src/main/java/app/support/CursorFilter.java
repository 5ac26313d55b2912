/*
 * Adapts a Filter to a cursor-backed client: queries run through the client off the UI thread, and
 * a non-null result cursor that differs from the current one is passed to changeCursor. The client
 * also turns a chosen row into display text.
 */
package app.support;

import android.database.Cursor;
import android.widget.Filter;

public class CursorFilter extends Filter {

    public CursorFilterClient client;

    public CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return client.convertToString((Cursor) resultValue);
    }

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        // Filter calls this on its worker thread, so runQuery may block; a null cursor counts as
        // zero results.
        Cursor cursor = client.runQuery(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = client.getCursor();
        // A null result or the same cursor leaves the client unchanged; handling of the old cursor
        // is left to changeCursor.
        if (results.values != null && results.values != oldCursor) {
            client.changeCursor((Cursor) results.values);
        }
    }

    public interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQuery(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }
}
