/*
 * Turns one activity element into a ListEntry: the id attribute and the summary go into a
 * CookingTipActivityEntry, while the info text, icon, user name and user id are handed to the
 * ListEntry constructor alongside it.
 */
package de.syrevel.android.cooking4life.factory;

import de.syrevel.android.cooking4life.vo.CookingTipActivityEntry;
import de.syrevel.android.cooking4life.vo.ListEntry;

import org.json.JSONException;
import org.w3c.dom.Element;

public class CookingTipActivityFactory extends BaseFactory {
	/**
	 * Baut aus dem XML-Element einen ListEntry für eine CookingTip-Aktivität.
	 * 
	 * @param eActivity XML-Element
	 * @return ListEntry
	 * @throws JSONException
	 */
	public static ListEntry create(Element eActivity) throws JSONException {
		
		String pk = FactoryHelper.fillFromTagAttribut(eActivity, "id");
		
		CookingTipActivityEntry entry = new CookingTipActivityEntry();
		
		// These values come from child element text, not attributes; a missing child gives an
		// empty string.
		String infotext = FactoryHelper.fillFromTagContent(eActivity, "infotext");
		String infoicon = FactoryHelper.fillFromTagContent(eActivity, "infoicon");
		String summary = FactoryHelper.fillFromTagContent(eActivity, "summary");
		String username = FactoryHelper.fillFromTagContent(eActivity, "infousername");
		String authorPk = FactoryHelper.fillFromTagContent(eActivity, "infouserid");
		
		entry.setPk(pk);
		entry.setSummary(summary);

		ListEntry listEntry = new ListEntry(entry, infotext, infoicon, username, authorPk);
		
		return listEntry;
	}
}
