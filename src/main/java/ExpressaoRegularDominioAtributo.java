/*
 * Checks whether a keyword fits the value format of an attribute's Java type and returns 1 if it
 * fits, 0 otherwise. It strips apostrophes from the keyword and compiles one regular expression
 * per format. The type name in dominio, compared without regard to case, picks which expression is
 * searched with find(), and a type name not listed returns 0.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classe de verificação do palavra chave 
 */

public class ExpressaoRegularDominioAtributo {

	
	/**********************************************************************************************
	 * Metodo que verifica se o palavra chave pertence ao dominio do atributo da tabela 
	 * 
	 * @param  palavraChave: palavra chave
	 * @param  dominio: dominio da tabela a qual o palavra chave esta sendo mapeado	 
	 * @return - sucesso (1), caso contrario (0)
	 **********************************************************************************************/

	
	public static int pertenceAoDominio(String palavraChave, String dominio) {
	
	    // Removes every apostrophe, so a quoted literal such as '42' is tested as 42. A null
	    // palavraChave or dominio throws NullPointerException.
	    if (palavraChave.contains("'")){
	    	palavraChave = palavraChave.replaceAll("'", "");
	    }
	    
	    // Expressoes regulares para cada tipo de atributos:	    
	    
	    Pattern inteiro = Pattern.compile("^\\d+$");
		// Accepts digits with an optional dot before or after them, such as 3.5, 3. or .5. There
		// is no sign or exponent, so -1 returns 0.
		Pattern float_double = Pattern.compile("^((\\d+(\\.\\d*)?)|((\\d*\\.)?\\d+))$");
		// Same shape with a comma in place of the dot, so 3,5 is accepted and 3.5 is not.
		Pattern decimal = Pattern.compile("^((\\d+(\\,\\d*)?)|((\\d*\\,)?\\d+))$");
		// This pattern has no anchors, so find() succeeds if any letter or slash appears anywhere
		// in the keyword.
		Pattern blob = Pattern.compile("[\\p{L}/]");
		// In date, time and timestamp, ^ and $ sit only at the ends of the whole alternation. With
		// find(), the first alternative is tied to the start and the last to the end, while the
		// middle ones may match inside longer text.
		Pattern date = Pattern.compile("^(([0-9]{4})-(0[1-9]|1[012])-([012][1-9]|[123]0|31))|(([0-9]{4})/(0[1-9]|1[012])/([012][1-9]|[123]0|31))|(([012][1-9]|[123]0|31)/(0[1-9]|1[012])/([0-9]{4}))|(([012][1-9]|[123]0|31)-(0[1-9]|1[012])-([0-9]{4}))$");	
		Pattern time = Pattern.compile("^((\\d{1,2}):(\\d{2,2}):(\\d{2,2}))|((\\d{1,2}):(\\d{2,2}))$");
		Pattern timestamp = Pattern.compile("^((([0-9]{4})-(0[1-9]|1[012])-([012][1-9]|[123]0|31)) (\\d{1,2}):(\\d{2,2}):(\\d{2,2}))|((([0-9]{4})-(0[1-9]|1[012])-([012][1-9]|[123]0|31)) (\\d{1,2}):(\\d{2,2}))|"+
                       "((([0-9]{4})/(0[1-9]|1[012])/([012][1-9]|[123]0|31)) (\\d{1,2}):(\\d{2,2}):(\\d{2,2}))|((([0-9]{4})/(0[1-9]|1[012])/([012][1-9]|[123]0|31)) (\\d{1,2}):(\\d{2,2}))|"+
                       "((([012][1-9]|[123]0|31)/(0[1-9]|1[012])/([0-9]{4})) (\\d{1,2}):(\\d{2,2}):(\\d{2,2}))|((([012][1-9]|[123]0|31)/(0[1-9]|1[012])/([0-9]{4})) (\\d{1,2}):(\\d{2,2}))|"+
                       "((([012][1-9]|[123]0|31)-(0[1-9]|1[012])-([0-9]{4})) (\\d{1,2}):(\\d{2,2}):(\\d{2,2}))|((([012][1-9]|[123]0|31)-(0[1-9]|1[012])-([0-9]{4})) (\\d{1,2}):(\\d{2,2}))$");	
		Pattern year = Pattern.compile("^(\\d{4}|\\d{2})$");
		Pattern bool = Pattern.compile("^[1|0]$");
		// The | splits the two anchors, so this matches a keyword that starts with a letter, digit
		// or underscore or that ends with a digit.
		Pattern string =Pattern.compile("^\\w|\\d$");
	

	    //verifica palavraChave do tipo Boolean:
	    if (dominio.equalsIgnoreCase("java.lang.Boolean") ) {
	    	Matcher matcher = bool.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.sql.Date")){
	    	// A keyword of exactly two or four digits counts as a date before the full date
	    	// patterns are tried.
	    	Matcher matcher = year.matcher(palavraChave);
	    	if (matcher.find()) return 1;
	    	
	    	matcher = date.matcher(palavraChave);
	    	if (matcher.find()) return 1;		    	
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.sql.Time")){
	    	// Accepts h:mm or h:mm:ss with one or two hour digits, such as 9:30 or 09:30:15.
	    	Matcher matcher = time.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.sql.Timestamp") ){
	    	Matcher matcher = timestamp.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.lang.Integer") || dominio.equalsIgnoreCase("byte") 
	    		|| dominio.equalsIgnoreCase("java.lang.Short") || dominio.equalsIgnoreCase("java.lang.Long")){
	    	// Only digits are accepted, so 42 and 007 return 1 while -5 or 4.2 return 0.
	    	Matcher matcher = inteiro.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.lang.Float") || dominio.equalsIgnoreCase("java.lang.Double") ){
	    	Matcher matcher = float_double.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.math.BigDecimal")){
	    	Matcher matcher = decimal.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("java.lang.String")){
	    	Matcher matcher = string.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }else if (dominio.equalsIgnoreCase("byte[]") ){
	    	Matcher matcher = blob.matcher(palavraChave);
	    	if(matcher.find()) return 1;
	    	else return 0;
	    }    
	    return 0;	
	}
	
	
}
