package ru.alleno;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class FileManger {

    /**
     * Returns absolute paths of entries matching mask, or null when the mask is rejected or the
     * path cannot be listed; an empty mask lists everything.
     */
    static public String[] filesList(String pathName, String mask){
        String [] ArrFileName = null;
        File dir = new File(pathName);
        if (dir != null){
            FileFilter filter = null;
            try{
                // An empty mask gives a null filter, which listFiles treats as accept all.
                filter = mask.equals("") ? null : new WildcardFilter(mask);
            }
            catch(IllegalArgumentException e){
                e.printStackTrace();
                // Некорректная маска: возвращаем null
                return ArrFileName;
            }
            File[] filesList = dir.listFiles(filter);
            // Если нет прав доступа или путь не является каталогом, то вернется null
            if (filesList != null){
                // An existing but empty directory gives an empty array, not null.
                ArrFileName = new String[filesList.length];
                for (int i=0;i<filesList.length;i++)
                    ArrFileName[i] = filesList[i].getAbsolutePath();
            }
        }
        return ArrFileName;
    }
    
    private static class WildcardFilter implements FileFilter {
        private static final String CHARS_TO_SHIELD=".{}[]()+-@$^%";
        private static final String INAPPROPRIATE_CHARS="\\/:\"<>|";
        private Pattern _pattern;

        /**
         * Throws IllegalArgumentException for masks containing path or shell characters; filesList
         * turns that into a null result.
         */
        private void setMask(String mask){
            _pattern = null;
            if (!checkMask(mask)) throw new IllegalArgumentException("Mask contains inappropriate characters");

            // есть следующие замены регулярных выражений
            // \	Escape: любой последующий символ рассматривается как литерал (даже если обычно имеет специальное значение)
            // [...]	Множество: любой символ в скобках является допустимым
            // *	Астериск: 0 и более вхождений предыдущего символа или множества символов  ~(0+n)
            // +	Плюс: 1 и более вхождений предыдущего символа или множества символов
            // { }	Множитель: { n } повторяет элемент в точности n раз
            //  |	"или"
            // символы из CHARS_TO_SHIELD экранируются, ? и * маски переводятся в . и .*

            _pattern = getPatternFromMask(mask);
        }

        /**
         * Escaping must run before the ? and * replacements, otherwise the dots they insert would
         * be escaped too. Example: "a.*" becomes "a\..*".
         */
        private Pattern getPatternFromMask(String mask){
            String resultPattern = mask;

            for (char c : CHARS_TO_SHIELD.toCharArray())
                resultPattern = resultPattern.replace( ""+c, "\\"+c );

            resultPattern=resultPattern.replace('?','.');
            // Characters outside CHARS_TO_SHIELD and the two wildcards, such as '|' or '\', reach
            // the regex unescaped; checkMask is what keeps them out.
            resultPattern=resultPattern.replace("*",".*");

            return Pattern.compile(resultPattern);
        }

        private boolean checkMask(String mask){
            boolean resultVal = true;
            // Проверяем символы маски на присутствие \/:"<>|
            for (char c : INAPPROPRIATE_CHARS.toCharArray()){
                if (mask.indexOf(c) != -1){
                    resultVal = false;
                    break;
                }
            }
            return resultVal;
        }

        public WildcardFilter(String mask){
            setMask(mask);
        }

        //interface implementation
        @Override
        public boolean accept(File file) {
            // The mask has to match the whole name: "*.txt" does not accept "a.txt.bak".
            return _pattern == null ? true : _pattern.matcher(file.getName()).matches();
        }
    }
}
