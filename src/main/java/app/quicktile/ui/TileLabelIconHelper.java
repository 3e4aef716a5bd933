package app.quicktile.ui;

import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Helper class to handle the tile methods.
 */
public final class TileLabelIconHelper implements u2.w.a_2, i6.a_2.a_3 {
	/**
	 * Unlike TileHelper.configureTile, this leaves the tile state unchanged. updateTile() must
	 * stay last.
	 */
	public static void setTileLabelAndIcon(Tile quickTile, String label, String description, Icon icon) {
		quickTile.setLabel(label);
		quickTile.setContentDescription(description);
		quickTile.setIcon(icon);
		quickTile.updateTile();
	}

	@Override
	public Object apply(Object obj) {
		Cursor cursor = (Cursor) obj;
		// True when the cursor has at least one row. The position is not moved.
		return cursor.getCount() > 0;
	}

	/**
	 * Reads an object with a name, an importance and a list of frames.
	 */
	@Override
	public Object a(JsonReader reader) throws IOException {
		r6.d_2 adapter = i6.a_2.a;
		h6.q_2.a_2 result = new h6.q_2.a_2();

		// Keys may come in any order. Unknown keys are skipped, and absent keys leave their fields
		// at the builder defaults.
		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();

			switch (name) {
			case "name":
				String value = reader.nextString();
				if (value == null) {
					// Rejects an explicit null name rather than storing it.
					throw new NullPointerException("Null name");
				}
				result.a = value;
				break;
			case "importance":
				result.b = reader.nextInt();
				break;
			case "frames":
				ArrayList layers = new ArrayList<>();
				reader.beginArray();
				// Each array element is read by i6.a_2.a, which must consume exactly one element.
				while (reader.hasNext()) {
					(layers).add(i6.a_2.a(reader));
				}
				reader.endArray();
				result.c = new h6.b0_2<>(layers);
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();
		return result.a();

	}
}
