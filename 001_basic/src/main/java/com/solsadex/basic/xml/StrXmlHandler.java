package com.solsadex.basic.xml;

import com.solsadex.basic.misc.LocaleUtil;
import com.solsadex.basic.misc.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler used to parse a STRXML document.
 * <br/>This handler makes no assumption on the column order.
 * Columns order is just used to pair column name with its value.
 * <p>
 * This handler filters data of the table: for a column, 
 * the preferred data is that of the default locale,
 * else that of the english locale.
 * </p>
 */
public class StrXmlHandler extends DefaultHandler {
	/**
	 * Receives each row keyed by column name. The same map is cleared right after the call, so
	 * copy it to keep it.
	 */
	public static interface RowActionIF {
		void rowRead(Map<String, String> row);
	}
	
	private static final String TAG_HEADER = "header";
	private static final String TAG_ROW = "row";
	private static final String TAG_COLUMN = "column";		
	private static final String ATT_SELECTOR = "selector";
	private static final String ATT_LANG = "xml:lang";
	
	/**
	 * At most one flag is set. Inside a row or header, only column tags and the closing tag are
	 * acted on.
	 */
	private boolean startRowdata;
	private boolean startHeader;
	private int currentColumnIndex;
	/**
	 * Parallel to locales: header column i gives the name and optional locale for the i-th column
	 * of every row.
	 */
	private final List<String> columnNames = new ArrayList<>();
	private final List<Locale> locales = new ArrayList<>();
	private final SAXString columnValue = new SAXString();
	private final Map<String, String> currentRow = new HashMap<>();

	private final RowActionIF rowAction;
	
	public StrXmlHandler(RowActionIF rowAction) {
		super();
		this.rowAction = rowAction;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split text over several calls, so it is appended. The buffer is reset only at a
		// column start, so stray text between columns is dropped.
		this.columnValue.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (this.startRowdata) {
			if (TAG_COLUMN.equals(qName)) {
				this.currentColumnIndex++;
				this.columnValue.reset();
				
			}
		} else if (this.startHeader) {
			if (TAG_COLUMN.equals(qName)) {
				this.currentColumnIndex++;
				this.columnNames.add(attributes.getValue(ATT_SELECTOR));
				String lang = attributes.getValue(ATT_LANG);
				if (lang != null) {
					Locale locale = LocaleUtil.toLocale(lang);
					this.locales.add(locale);
				} else {
					this.locales.add(null);
					
				}
				this.columnValue.reset();
				
			}
		} else {
			if (TAG_ROW.equals(qName)) {
				this.startRowdata = true;
				// -1 so the first column start brings the index to 0.
				this.currentColumnIndex = -1;
				
			} else if (TAG_HEADER.equals(qName)) {
				this.startHeader = true;
				this.currentColumnIndex = -1;
				
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (this.startRowdata) {
			if (TAG_COLUMN.equals(qName)) {
				String grossValue = this.columnValue.toString().trim();
				// Empty or whitespace-only content counts as missing.
				String value = StringUtil.isNullOrEmpty(grossValue)? null : grossValue;
				
				// assert currentColumnIndex set from <column> action
				Locale locale = this.locales.get(this.currentColumnIndex);
				String columnName = this.columnNames.get(this.currentColumnIndex);
				
				// if no specified locale then set the value
				if (locale  == null) {
					this.currentRow.put(columnName, value);
				} else {
					// if is english locale value and no value yet, put value
					if (LocaleUtil.isCompatible(Locale.ENGLISH, locale) && this.currentRow.get(columnName) == null) {
						this.currentRow.put(columnName, value);
					}
					
					// if is default locale value and (non-null value or no previous value), put value
					if (LocaleUtil.isCompatible(Locale.getDefault(), locale) && (value!=null || !this.currentRow.containsKey(columnName))) {
						this.currentRow.put(columnName, value);
					}
				}
			} else
			if (TAG_ROW.equals(qName)) {
				this.rowAction.rowRead(this.currentRow);
				this.currentRow.clear();
				this.startRowdata = false;
			}
			
		} else if (this.startHeader) {
			if (TAG_COLUMN.equals(qName)) {
				// only set if not already because specified earlier by selector attribute.
				if (this.columnNames.get(this.currentColumnIndex) == null) {
					this.columnNames.set(this.currentColumnIndex, this.columnValue.toString().trim());
				}
				
			} else if (TAG_HEADER.equals(qName)) {
				this.startHeader = false;
				
			}
		}
	}
}
