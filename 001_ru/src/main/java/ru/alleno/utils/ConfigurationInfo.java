/*
 * Holds, as one shared instance, the id, author, version and the native and English descriptions
 * of the installed configuration. The fields are filled from the CONFIGURATION element of main.xml
 * in a config folder, or set directly; getters return null until one of these succeeds.
 */
package ru.alleno.utils;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigurationInfo {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final ConfigurationInfo instance = new ConfigurationInfo();
	
	private static final String TAG_CONFIGURATIONT = "CONFIGURATION";
	
	private static final String ATRIBUT_ID = "ID";
	private static final String ATRIBUT_AUTHOR	 = "AUTHOR";
	private static final String ATRIBUT_VERSION = "VERSION";
	private static final String ATRIBUT_DESCRIPTION = "DESCRIPTION";
	private static final String ATRIBUT_DESCRIPTIONEN = "DESCRIPTIONEN";
	
	private String _id = null;	
	private String _author = null;
	private String _version = null;
	private String _description = null;	
	private String _descriptionEN	= null;	
	
	private ConfigurationInfo(){}
	
	/**
	 * configDir must end with a separator because main.xml is appended directly.
	 */
	public void init(String configDir){	
		FileInputStream essFInputStream = null;
		try {
			// If main.xml is missing, the fields are left as they are.
			essFInputStream = new FileInputStream(configDir + "main.xml");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
	
		XmlPullParser parser = Xml.newPullParser();
		
		try {            
			// main.xml is decoded as UTF-16; a failure here is only printed, and the loop below
			// then meets its own parser errors.
			parser.setInput(essFInputStream, "utf-16"); 			
		}catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Each CONFIGURATION start tag overwrites all five fields, so the last such tag wins
			// and any absent attribute becomes null.
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT){
				if( parser.next() == XmlPullParser.START_TAG ){					
					if( parser.getName().equals(TAG_CONFIGURATIONT)){							
						this.init( parser.getAttributeValue("", ATRIBUT_ID),
								   parser.getAttributeValue("", ATRIBUT_AUTHOR),
								   parser.getAttributeValue("", ATRIBUT_VERSION),
								   parser.getAttributeValue("", ATRIBUT_DESCRIPTION),
								   parser.getAttributeValue("", ATRIBUT_DESCRIPTIONEN)
								);	
					}					
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Reached after parse errors as well, because those are caught above, so the stream is
			// closed in every case except when it never opened.
			essFInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void init(String id, String author, String version, String description, String descriptionEN){
		_id 		= id;	
		_author 	= author;
		_version 	= version;				
		_description   = description;	
		_descriptionEN = descriptionEN;	
		
	}
		
	public static ConfigurationInfo getInstance(){
		return instance;
	}
	
	public String GetVersion(){
		return _version;
	}
	public String GetId(){
		return _id;
	}
	public String GetDescription(){
		return _description;
	}
	public String GetDescriptionEN(){
		return _descriptionEN;
	}
	
	public String GetAuthor(){
		return _author;
	}
}
