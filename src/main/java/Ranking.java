/*
 * Reads the stored results for the current schema as a ranking, with the highest score first.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Ranking {

	// constroi o ranking
	public static ResultSet constroiRanking() throws SQLException {
		Connection connection = Processamento.getConnection();
		Statement statement = connection.createStatement();
		// Selecting the consultas database lets the unqualified resultados table below resolve
		// there.
		statement.executeQuery("use consultas");
		// Ties on pontuacaoMapeamento go to the shorter path, meaning the lower tamanhoCaminho.
		PreparedStatement consultaRanking = connection.prepareStatement(
				"select idMapeamento, caminho, consulta from resultados " 
				+ " where banco = ? " 
				+ "order by pontuacaoMapeamento desc, tamanhoCaminho asc");
		consultaRanking.setString(1, Processamento.getSchema().getName());
		ResultSet rs = consultaRanking.executeQuery();
		return rs;

	}

	
}
