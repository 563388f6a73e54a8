/*
 * Holds app-wide lookup data in static fields. Init takes a JSON object and fills the country,
 * category and phone-code arrays, plus id and name lists built from them. The current Language
 * picks the localized labels for the sort options and for the first entry of homeCategoryData.
 * Call setLanguage before Init, because Init reads Language to choose its labels. A later
 * setLanguage swaps the labels but rebuilds homeCategoryData with only its header entry.
 */
package com.telvorix.common.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseUtil {

	private static JSONObject baseData;
	/**
	 * These are public and static, so every reader sees whatever the last Init or setLanguage call
	 * stored. The sort and exChange arrays hold objects, each with a key and a display name.
	 */
	public static JSONArray exChange, sort, homeCategoryData, countryData, categoryData, phoneCodeData;
	/**
	 * Only phoneCodeList is created here, so it is empty, not null, before Init. Init recreates
	 * every list.
	 */
	public static ArrayList<String> countryList, countryIdList, categoryList, categoryIdList, phoneCodeList = new ArrayList<String>();
	public static String Language = "";
	public static String platformPhone;

	/**
	 * Parsing errors are printed, not thrown, and after a failure the fields keep whatever was
	 * filled before it. Each loop pass adds an id and then a name from the same element, so on
	 * complete input index i matches across countryIdList and countryList, and likewise for the
	 * category lists.
	 */
	public static void Init(JSONObject data) {
		baseData = data;
		countryList = new ArrayList<String>();
		countryIdList = new ArrayList<String>();
		categoryList = new ArrayList<String>();
		categoryIdList = new ArrayList<String>();
		phoneCodeList = new ArrayList<String>();
		// Starting empty makes the localized header entry element 0, with home categories appended
		// after it. For example, with two categories of which one has isHome "1", the array ends
		// with two entries.
		homeCategoryData = new JSONArray();
		try {
			if (Language.equals("zh")) {
				homeCategoryData.put(new JSONObject().put("name", "类目").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'最新上架'},{'key':'cheap','name':'价格最低'},{'key':'expensive','name':'价格最高'},{'key':'view','name':'观看最多'},{'key':'like','name':'喜欢最多'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
			else if(Language.equals("en")) {
				homeCategoryData.put(new JSONObject().put("name", "All").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'New arrivals'},{'key':'cheap','name':'Lowest'},{'key':'expensive','name':'Highest'},{'key':'view','name':'Most view'},{'key':'like','name':'Most liked'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
			else if(Language.equals("ru")) {
				homeCategoryData.put(new JSONObject().put("name", "Все").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'По новизне'},{'key':'cheap','name':'От дешёвых к дорогим'},{'key':'expensive','name':'От дорогих к дешёвым'},{'key':'view','name':'По рейтингу'},{'key':'like','name':'По популярности'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
			else {
				homeCategoryData.put(new JSONObject().put("name", "All").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'New arrivals'},{'key':'cheap','name':'Lowest'},{'key':'expensive','name':'Highest'},{'key':'view','name':'Most view'},{'key':'like','name':'Most liked'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// optJSONArray returns null for a missing key, so length() throws. The catch prints
			// the error, and the category, phone-code and platformPhone steps are skipped.
			countryData = baseData.optJSONArray("country");
			for (int i = 0; i < countryData.length(); i++) {
				JSONObject country = countryData.optJSONObject(i);
				countryIdList.add(country.getString("id"));
				countryList.add(country.getString("name"));
			}

			categoryData = baseData.optJSONArray("category");
			for (int i = 0; i < categoryData.length(); i++) {
				JSONObject category = categoryData.optJSONObject(i);
				categoryIdList.add(category.getString("id"));
				categoryList.add(category.getString("name"));
				// The flag is compared as the string "1". A category without isHome makes
				// getString throw, which ends all remaining parsing.
				if (category.getString("isHome").equals("1"))
					homeCategoryData.put(category);
			}

			phoneCodeData = baseData.optJSONArray("phoneCode");
			for (int i = 0; i < phoneCodeData.length(); i++) {
				JSONObject phoneCode = phoneCodeData.optJSONObject(i);
				phoneCodeList.add(phoneCode.getString("code"));
			}
			// This is read last, so any earlier failure leaves platformPhone at its previous
			// value.
			platformPhone = baseData.getString("platformPhone");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the code and rebuilds labels for zh, en and ru only. Any other code leaves
	 * homeCategoryData empty and keeps the previous sort and exChange. Category entries added by
	 * Init are not restored here.
	 */
	public static void setLanguage(String language){
		Language = language;
		homeCategoryData = new JSONArray();
		try {
			if (Language.equals("zh")) {
				homeCategoryData.put(new JSONObject().put("name", "类目").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'最新上架'},{'key':'cheap','name':'价格最低'},{'key':'expensive','name':'价格最高'},{'key':'view','name':'观看最多'},{'key':'like','name':'喜欢最多'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
			else if(Language.equals("en")) {
				homeCategoryData.put(new JSONObject().put("name", "All").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'New arrivals'},{'key':'cheap','name':'Lowest'},{'key':'expensive','name':'Highest'},{'key':'view','name':'Most view'},{'key':'like','name':'Most liked'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
			else if(Language.equals("ru")) {
				homeCategoryData.put(new JSONObject().put("name", "Все").put("logo", "R.drawable.category"));
				sort = new JSONArray("[{'key':'new','name':'По новизне'},{'key':'cheap','name':'От дешёвых к дорогим'},{'key':'expensive','name':'От дорогих к дешёвым'},{'key':'view','name':'По рейтингу'},{'key':'like','name':'По популярности'}]");
				exChange = new JSONArray("[{'key':'RMB','name':'RMB'},{'key':'USD','name':'USD'},{'key':'EUR','name':'EUR'}]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
