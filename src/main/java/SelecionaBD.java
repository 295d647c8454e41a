/*
 * Scores and ranks the databases listed in the repository's tme table against a set of keywords,
 * using the static connection taken from Processamento. Each row whose dispquery is true gets its
 * metadata fetched by identifier and is scored by case-insensitive substring hits in four fields.
 * Scores go into a SortedHashMap keyed by dc_identifier, and its getListaDeKeyOrdenadasPorValues
 * list is returned.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

import schemacrawler.schemacrawler.SchemaCrawlerException;

public class SelecionaBD {
	
	static Connection connection = Processamento.getConnection();
	
	public static LinkedList<String> selecao(String palavrasChave[]) throws SQLException, SchemaCrawlerException{
		
		Statement disponibilidade = null;
		PreparedStatement metadados = null;
		ResultSet resultadoDisponilidade = null;
		ResultSet resultadoMetadados = null;
		
		
		disponibilidade = connection.createStatement();
		// coalesce turns null metadata columns into empty strings, so the toLowerCase calls below
		// always get a string.
		metadados = connection.prepareStatement("select coalesce(dc_description, '') dc_description, coalesce(dc_subject, '') dc_subject, coalesce(dc_title, '') dc_title, dc_identifier from tme where dc_identifier = ?");
		
		try {
			//1. CRIA UMA LISTA QUE IRA CONTER TODOS OS BANCOS COM INFORMACOES UTEIS
			SortedHashMap <String, Integer> Dbs = new SortedHashMap <String, Integer>();

			Integer score = 0;
		
			disponibilidade.executeQuery ("use repositorio;");
		
			//SUPONDO QUE OS BANCOS ESTAO ONLINE E POSSUEM INFOS UTEIS...
			resultadoDisponilidade = disponibilidade.executeQuery("select dc_identifier, dispquery from tme;");
			while (resultadoDisponilidade.next()){

				
				if (resultadoDisponilidade.getString("dispquery").equalsIgnoreCase("true")) {

					// The score restarts for each database and runs across all keywords and
					// fields. Each hit overwrites the map entry with the running total, so a
					// database with no hits never enters the map. For example, keyword "solo"
					// matching the description and title gives a score of 2.
					score = 0;

					//JA PEGA O PROPRIO REGISTRO COM TODOS OS SEUS METADADOS
					metadados.setString(1, resultadoDisponilidade.getString("dc_identifier"));
					resultadoMetadados = metadados.executeQuery();
					// This moves onto the row selected by dc_identifier, which the getString calls
					// below read.
					resultadoMetadados.next();

					for (String palavra: palavrasChave){

						//COMPARACAO COM DESCRICAO
						if (resultadoMetadados.getString("dc_description").toLowerCase().contains(palavra.toLowerCase())){
							score++;
							Dbs.put(resultadoDisponilidade.getString("dc_identifier"), score);
						}

						//COMPARACAO COM SUBJECT
						if (resultadoMetadados.getString("dc_subject").toLowerCase().contains(palavra.toLowerCase())){
							score++;
							Dbs.put(resultadoDisponilidade.getString("dc_identifier"), score);
						}

						//COMPARACAO COM TITULO
						if (resultadoMetadados.getString("dc_title").toLowerCase().contains(palavra.toLowerCase())){
							score++;
							Dbs.put(resultadoDisponilidade.getString("dc_identifier"), score);
						}

						//COMPARACAO COM IDENTIFICADOR
						if (resultadoMetadados.getString("dc_identifier").toLowerCase().contains(palavra.toLowerCase())){
							score++;
							Dbs.put(resultadoDisponilidade.getString("dc_identifier"), score);
						}
					}
				}
			}
		
			System.out.println("BANCOS COM INFORMACOES UTEIS: " + Dbs);

			LinkedList<String> DbsRanking = Dbs.getListaDeKeyOrdenadasPorValues();
		
			// The ranking is printed only when the map holds other than exactly one database.
			if (Dbs.size() != 1){
				System.out.println("RANKING DOS BANCOS: " + DbsRanking.toString());
			}
		 
			return DbsRanking;
		} finally {
			// This runs even when a query throws. Closing each statement also closes its JDBC
			// result sets.
			disponibilidade.close();
			metadados.close();
		}
	}
}
