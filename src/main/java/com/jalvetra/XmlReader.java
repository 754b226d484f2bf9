package com.jalvetra;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the temperature sensors and gas stations files, as the assets and the update server hold
 * them. Each method returns null where the stream is not that file.
 */
public class XmlReader
{
	/**
	 * &lt;temperatureSensors&gt; with one &lt;sensor name="..."&gt; each, whose text is its 14
	 * borders, t100 down to tm30.
	 */
	public static List<TemperatureSensor> getTemperatureSensors(InputStream stream)
	{
		List<TemperatureSensor> sensors = new ArrayList<TemperatureSensor>();
		try
		{
			XmlPullParser parser = open(stream, "temperatureSensors");
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				parser.require(XmlPullParser.START_TAG, null, "sensor");
				String name = parser.getAttributeValue(null, "name");
				String[] borders = parser.nextText().trim().split("\\s+");
				if (borders.length != 14)
					return null;
				int[] values = new int[14];
				for (int i = 0; i < 14; i++)
					values[i] = Integer.parseInt(borders[i]);
				sensors.add(new TemperatureSensor(name, values));
			}
		}
		catch (XmlPullParserException | IOException | RuntimeException e)
		{
			return null;
		}
		return sensors;
	}

	/**
	 * &lt;gasStations&gt; with one &lt;station name="..." latitude="..." longitude="..."/&gt; each,
	 * in degrees.
	 */
	public static List<GasStation> getGasStations(InputStream stream)
	{
		List<GasStation> stations = new ArrayList<GasStation>();
		try
		{
			XmlPullParser parser = open(stream, "gasStations");
			while (parser.nextTag() == XmlPullParser.START_TAG)
			{
				parser.require(XmlPullParser.START_TAG, null, "station");
				stations.add(new GasStation(parser.getAttributeValue(null, "name"),
						Double.parseDouble(parser.getAttributeValue(null, "latitude")),
						Double.parseDouble(parser.getAttributeValue(null, "longitude"))));
				parser.nextTag();
			}
		}
		catch (XmlPullParserException | IOException | RuntimeException e)
		{
			return null;
		}
		return stations;
	}

	/** Positions the parser on the root element, which must be the given one. */
	private static XmlPullParser open(InputStream stream, String root) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, root);
		return parser;
	}
}
