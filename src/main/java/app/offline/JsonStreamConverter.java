/*
 * Turns a JSON object into a stream, returned as a plain object.
 */
package app.offline;

import org.json.JSONObject;

public interface JsonStreamConverter
{
    Object toInputStream(JSONObject json);
}
