/*
 * Keeps paired abbreviation and expansion lists for Spanish and English and picks one pair from
 * the language preference, falling back to the device locale. The lists are index-aligned: entry i
 * of a to-be-replaced list is spoken as entry i of its replaced list. AbbreviationsLists carries
 * the chosen pair to the caller, and isChecked tells whether that pair is usable. The lists are
 * handed over by reference, so a caller shares them with this instance rather than getting copies.
 */
package com.zendavex.free.model;

import com.zendavex.free.preferences.PreferencesDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SpokenDictionary {
	
	/**
	 * Spanish abbreviations, 61 entries, each paired by position with replacedEsp. An entry must
	 * be added or removed at the same index in both lists. A size mismatch makes isChecked false,
	 * while an equal-size misalignment silently pairs the wrong expansions. "hr" appears twice,
	 * and both positions map to "hora".
	 */
	private ArrayList<String> toBeReplacedEsp = new ArrayList<String>(Arrays.asList(
			
			"Xt",		//que te
			"AD[+]",	//además
			"BSS",		//besos
			"KTL",		//¿Qué tal?
			"NLS",		//No lo sé
			"PF",		//por favor
			"TB",		//también
			"tmb",		//también
			"XDON",		//perdón
			"HLA",		//hola
			"HL",		//hasta luego
			"hsta",		//hasta
			"mñn",		//mañana
			"dnd",		//dónde
			"smn",		//semana
			"hr",		//hora
			"psa",		//pasa
			"xa",		//para
			"xlo-",		//por lo menos
			"xo",		//pero
			"pq",		//porque
			"xd",		//por dios
			"Km",		//cómo
			"Qtl",		//que tal
			"Qle",		//que le
			"sk",		//es que
			"QSI",		//que sí
			"TQ",    	//Te quiero
			"vms",		//vemos
			"DPS",		//Después
			"QRS",		//Quieres
			"MÑA",		//mañana 
			"NV",		//Nos vemos
			"PCO",		//poco
			"XFI",		//por favor
			"XFA",		//por favor
			"d da",		//De día
			"d nxe",	//De noche
			"gnl",		//genial
			"grnd",		//grande
			"lgo",		//luego
			"hr",		//hora
			"acs",		//haces
			"xq",		//porque
			"MX",		//mucho
			"X",		//por
			"Q",		//que
			"K",		//que
			"MTT",		//métete
			"GNS",		//ganas
			"STS",		//estás
			"QNO",		//que no
			"OK",		//okey
			"XAO",		//chao
			"CMO",		//cómo; 
			"ACBO",		//ACABO
			"QTPSA",	//que te pasa
			"fds",		//fin de semana
			"lg",		//luego
			"tbn",		//también
			"m"			//me		
			));

	/**
	 * Spanish expansions, also 61 entries, in the same order as toBeReplacedEsp.
	 */
	private ArrayList<String> replacedEsp = new ArrayList<String>(Arrays.asList(
			"que te", 
			"además", 
			"besos", 
			"¿Que tál?", 
			"No lo sé", 
			"por favor", 
			"también", 
			"también", 
			"perdón", 
			"hola", 
			"hasta luego", 
			"hasta", 
			"mañana", 
			"dónde", 
			"semana", 
			"hora", 
			"pasa", 
			"para", 
			"por lo menos", 
			"pero",
			"porque ",
			"por dios", 
			"cómo",
			"que tal",
			"que le",
			"es que",
			"que sí",
			"Te quiero",
			"vemos",
			"después",
			"quieres",
			"mañana",
			"nos vemos",
			"poco",
			"por favor",
			"por favor",
			"de día",
			"de noche",
			"genial",
			"grande",
			"luego",
			"hora",
			" haces",
			"porque",
			"mucho",
			"por",
			"qué",
			"qué",
			"métete",
			"ganas",
			"estás",
			"que no",
			"okey",
			"chao",
			"cómo",
			"ACABO",
			"qué te pasa?",
			"fín de semana",
			"luego",
			"también",
			"me"			
			
	));
	
	/**
	 * English abbreviations, 68 entries, paired by position with replacedEng under the same
	 * alignment rule as the Spanish lists.
	 */
	private ArrayList<String> toBeReplacedEng = new ArrayList<String>(Arrays.asList(
			"AAMOF",
			"AEAE",
			"ASAP",
			"BBL",
			"BBS",
			"BRT",
			"FB",
			"FYI",
			"GFU",
			"GFY",
			"GR8",
			"GTG",
			"IDK",
			"J/K",
			"L8R",
			"Msg",
			"NE1",
			"NVM",
			"OIC",
			"OMG",
			"PLZ",
			"PLS",
			"PPL",
			"Q4U",
			"R8",
			"Spoz",
			"Sry",
			"Thnx",
			"THX",
			"TTYL",
			"TTYT",
			"W8",
			"2N8",
			"Abt",
			"B4N",
			"BBT",			
			"BB",
			"B/w",
			"F2F",
			"BF",
			"GF",
			"G2B",
			"N",
			"LMK",
			"CUL",
			"GM",
			"GN",
			"IDC",
			"ILU",
			"KU",
			"LU",
			"NP",
			"SYL",
			"TC",
			"CYL",
			"YW",
			"TMR",
			"AKA",
			"AML",
			"BRB",
			"BTW",
			"DYK",
			"FTF",
			"G2G",
			"IDGI",
			"N2M",
			"TX",
			"W8AM"			
	));
	
	/**
	 * English expansions, 68 entries, in the order of toBeReplacedEng.
	 */
	private ArrayList<String> replacedEng = new ArrayList<String>(Arrays.asList(
			"as a matter of fact",
			"and ever and ever",
			"as soon as possible",
			"be back later",
			"be back soon",
			"be right there",
			"facebook",
			"for your information",
			"good for you",
			"good for you",
			"great",
			"got to go",
			"I don’t know",
			"just kidding",
			"later",
			"message",
			"anyone",
			"never mind",
			"oh I see",
			"oh my god!",
			"please",
			"please",
			"people",
			"question for you",
			"right",
			"suppose",
			"sorry",
			"thanks",
			"thank you",
			"talk to you later",
			"talk to you tomorrow",
			"Wait!",
			"tonight",
			"about",
			"bye for now",
			"be back tomorrow",
			"bye bye",
			"between",
			"face to face",
			"boyfriend",
			"girlfriend",
			"going to bed",
			"and",
			"let me know",
			"see you later",
			"good morning",
			"good night",
			"I don’t care",
			"I love you",
			"kiss you",
			"love you",
			"no problem",
			"see you later",
			" take care",
			"see you later",
			"you’re welcome",
			"tomorrow",
			"also known as",
			"all my love",
			"be right back",
			"by the way",
			"do you know",
			"face to face",
			"got to go",
			" \tI don’t get it",
			"not too much",
			"thanx",
			"wait a minute"
			));
	
	/**
	 * This list and replacedEmpty stay empty and are returned for unsupported languages, so
	 * isChecked reports that result as unusable.
	 */
	private ArrayList<String> toBeReplacedEmpty = new ArrayList<String>();

	private ArrayList<String> replacedEmpty = new ArrayList<String>();
	
	/**
	 * The explicit "ENGLISH" or "SPANISH" preference wins. Otherwise the default locale's language
	 * decides, "es" or "en", and any other language gets the empty pair. A null language from dto
	 * falls through to the locale check because equals(null) is false. For example, no language
	 * preference plus a device in es_ES yields the 61 Spanish pairs.
	 */
	public AbbreviationsLists getDictionary(PreferencesDto dto){	
		AbbreviationsLists result = new AbbreviationsLists();
		// The locale is read on every call, so a change of device language applies from the next
		// call.
		Locale locale = Locale.getDefault();
		if("ENGLISH".equals(dto.getLanguage())){
			result.setToBeReplacedList(toBeReplacedEng);
			result.setToReplaceList(replacedEng);
		}
		else if("SPANISH".equals(dto.getLanguage())){
			result.setToBeReplacedList(toBeReplacedEsp);
			result.setToReplaceList(replacedEsp);
		}		
		else if(locale.getLanguage().equals("es")){			
			result.setToBeReplacedList(toBeReplacedEsp);
			result.setToReplaceList(replacedEsp);
		}		
		else if(locale.getLanguage().equals("en")){			
			result.setToBeReplacedList(toBeReplacedEng);
			result.setToReplaceList(replacedEng);
		}		
		else{
			//no abbreviations for other languages
			result.setToBeReplacedList(toBeReplacedEmpty);
			result.setToReplaceList(replacedEmpty);
		}
		return result;
	}
	
	/**
	 * Non-static inner class holding the two lists chosen by getDictionary. Both lists start as
	 * null until they are set.
	 */
	public class AbbreviationsLists{
		
		private ArrayList<String> toBeReplacedList = null;
		private ArrayList<String> toReplaceList = null;
		public ArrayList<String> getToBeReplacedList() {
			return toBeReplacedList;
		}
		public void setToBeReplacedList(ArrayList<String> toBeReplacedList) {
			this.toBeReplacedList = toBeReplacedList;
		}
		public ArrayList<String> getToReplaceList() {
			return toReplaceList;
		}
		public void setToReplaceList(ArrayList<String> toReplaceList) {
			this.toReplaceList = toReplaceList;
		}
		/**
		 * The pair is usable only when both lists are non-null, non-empty and equal in size.
		 * Spanish gives 61/61, so true. The empty pair gives 0/0, so false. A pair left unset is
		 * null, so false.
		 */
		public boolean isChecked(){
			boolean result = ((this.getToBeReplacedList() != null) && (this.getToReplaceList() != null));
			if(result){
				result = ((this.getToBeReplacedList().size() > 0 ) && (this.getToReplaceList().size() > 0));
			}
			if(result){
				result = this.getToBeReplacedList().size() == this.getToReplaceList().size();
			}
			return result;
		}		
	}
}
