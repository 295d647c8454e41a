/*
 * Builds two keyword-by-schema weight matrices as String grids. Row 0 holds headers and column 0
 * holds the lowercased keywords. The first matrix scores each keyword against every table name and
 * then every column name, by text similarity with a synonym fallback. The second scores each
 * keyword against each column's data type. preenchePesosIntrisecos creates the synonym source that
 * calculaSimilaridadeSinonimos reads, so it must run before pesoSW.
 */
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;

import schemacrawler.schema.Column;
import schemacrawler.schema.ColumnDataType;
import schemacrawler.schema.Database;
import schemacrawler.schema.Schema;
import schemacrawler.schema.Table;
import schemacrawler.schemacrawler.SchemaCrawlerOptions;

public class ConstroiMatrizDePesos {

	Connection connection;
	SchemaCrawlerOptions options;
	Database database;
	static Ontologia dicSin;
	static String[] sinonimos;
	
	
	
	/**
	 * Returns a list in a fixed order: the name-similarity matrix at index 0 and the data-type
	 * matrix at index 1.
	 */
	public static ArrayList<String[][]> preenchePesosIntrisecos(String[] palavrasChave) throws IOException {	
		dicSin = new Ontologia();
		int quantidadeTabelas = 0, quantidadeAtributos = 0;
		Schema schema = Processamento.getSchema();
		quantidadeTabelas = quantidadeTabelas + schema.getTables().length;
		for(Table tabela: schema.getTables()) {		
			quantidadeAtributos = quantidadeAtributos + tabela.getColumns().length;	
		}
		// Sized to hold one column per table and then one per attribute, plus the header column.
		String matrizSW[][] = new String[palavrasChave.length+1][quantidadeTabelas+quantidadeAtributos+1];
		String matrizVW[][] = new String[palavrasChave.length+1][quantidadeAtributos+1];
		matrizSW = pesoSW(matrizSW, schema, palavrasChave);
		matrizVW = pesoVW(matrizVW, schema, palavrasChave);
		ArrayList<String[][]> matrizDePesos = new ArrayList<String[][]>();
		matrizDePesos.add(matrizSW);
		matrizDePesos.add(matrizVW);		
		return matrizDePesos;		
	}	
	
	/**
	 * Fills the table columns first (1 to the table count), then each attribute column in schema
	 * order. j carries on across both loops.
	 */
	public static String[][] pesoSW(String[][] matriz, Schema schema, String[] palavrasChave) {
		for(int i=1; i<=palavrasChave.length; i++) {
			matriz[i][0] = palavrasChave[i-1].toLowerCase();
		}
		int j = 1;
		Float media = 0.0f;
		Float limite = 0.65f;
		for(Table tab : schema.getTables()) {
			matriz[0][j] = tab.toString().replaceFirst(schema.toString()+".", "").replace("`", "").toLowerCase();
			for(int i=0; i<palavrasChave.length; i++) {
				// A keyword that is a lone quote always scores 0.
				if(palavrasChave[i].equalsIgnoreCase("'")) {
					matriz[i+1][j] = "0";
				}else {
					// Averages three similarity measures. An average of 0.8 clears the 0.65 limit
					// and is stored as "80".
					media  = (Cosseno.getSimilarity(palavrasChave[i],matriz[0][j])+Jaccard.getSimilarity(palavrasChave[i], matriz[0][j])+Levenshtein.getSimilarity(palavrasChave[i], matriz[0][j]))/3.0f;
					if(media<limite) {
						// If the direct score falls short, the best synonym score is tried.
						// Anything still under 0.65 is stored as "0".
						media = calculaSimilaridadeSinonimos(palavrasChave[i], matriz[0][j]);
						if (media<limite) {
							matriz[i+1][j] = "0";
						}else {
							media = media*100.0f;
							matriz[i+1][j] = media.intValue()+"";
						}
					}else {
						media = media*100.0f;
						matriz[i+1][j] = media.intValue()+"";
					}
				}
			}
			// o cabecalho guarda o nome da tabela no esquema, igual ao prefixo dos seus atributos
			matriz[0][j] = tab.toString().replaceFirst(schema.toString()+".", "");
			j++;
		}
		for(Table tab : schema.getTables()) {
			String tabela = tab.toString().replaceFirst(schema.toString()+".", "");
			for(Column coluna : tab.getColumns()) {
				// The header is "table.column", with only the column part lowercased and stripped
				// of backticks. The table prefix is removed again before scoring.
				matriz[0][j] = tabela+"." +coluna.toString().replaceFirst(tab.toString()+".", "").replace("`", "").toLowerCase();
				for(int i=0; i<palavrasChave.length; i++) {
					if(palavrasChave[i].equalsIgnoreCase("'")) {
						matriz[i+1][j] = "0";
					}else {
					media = (Cosseno.getSimilarity(palavrasChave[i], matriz[0][j].replaceFirst(tabela+".", ""))+Jaccard.getSimilarity(palavrasChave[i], matriz[0][j].replaceFirst(tabela+".", ""))+Levenshtein.getSimilarity(palavrasChave[i], matriz[0][j].replaceFirst(tabela+".", "")))/3.0f;
					if(media<limite) {
						media = calculaSimilaridadeSinonimos(palavrasChave[i], matriz[0][j].replaceFirst(tabela+".", ""));
						if (media<limite) {
							matriz[i+1][j] = "0";
						}else {
							media = media*100.0f;
							matriz[i+1][j] = media.intValue()+"";
						}
					}else {
						media = media*100.0f;
						matriz[i+1][j] = media.intValue()+"";
					}
				}
			}
			j++;
		}
	}
		return matriz;
	}
	
	/**
	 * Headers are "table.column.typeClassName". Each cell holds the domain score returned for the
	 * keyword and type, multiplied by 65 and turned into a string.
	 */
	public static String[][] pesoVW(String[][] matriz, Schema schema, String[] palavrasChave){
		int constanteNormalizacao = 65;
		for(int i=1; i<=palavrasChave.length; i++) {
			matriz[i][0] = palavrasChave[i-1].toLowerCase();
		}
		int j = 1;	
		for(Table tab : schema.getTables()) {
			String tabela = tab.toString().replaceFirst(schema.toString()+".", "");
			for(Column coluna : tab.getColumns()) {
				ColumnDataType dominioAtributo = coluna.getType();
				matriz[0][j] = tabela+"." +coluna.toString().replaceFirst(tab.toString()+".", "")+"."+dominioAtributo.getTypeClassName();
				for(int i=0; i<palavrasChave.length; i++) {
					matriz[i+1][j] =  ExpressaoRegularDominioAtributo.pertenceAoDominio(palavrasChave[i], dominioAtributo.getTypeClassName())*constanteNormalizacao+"";
					
				}
				j++;
			}
		}
		return matriz;
	}
	
	/**
	 * Returns the best average similarity between any synonym of the keyword and the term, scaled
	 * by 0.9, and 0 when there are no synonyms. A best average of 0.8 gives 0.72, which still
	 * passes the 0.65 limit.
	 */
	public static float calculaSimilaridadeSinonimos(String palavraChave, String termo) {
		sinonimos = dicSin.getSynsets(palavraChave);
		Float max = 0.0f;
		for(String str : sinonimos) {
			Float media  = (Cosseno.getSimilarity(str,termo)+Jaccard.getSimilarity(str, termo)+Levenshtein.getSimilarity(str, termo))/3.0f;
			if (media>max) {
				max = media;
			}
		}
		return max*0.9f;
	}
}
