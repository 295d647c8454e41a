/*
 * Holds one candidate result: two mapping arrays, the tables it needs, its possible paths and a
 * score. A static helper writes a scored row into the resultados table of the consultas database.
 * The score is recomputed from the mappings each time it is read. persisteResultado stores the
 * values passed to it, not this object's fields.
 */
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;

public class Resultado {
	int id;
	String[][] mapeamentoSW;
	String[][] mapeamentoVW;
	HashSet<String> tabelasNecessarias;
	List<String> caminhosPossiveis;
	int pontuacao;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String[][] getMapeamentoSW() {
		return mapeamentoSW;
	}

	public void setMapeamentoSW(String[][] mapeamentoSW) {
		this.mapeamentoSW = mapeamentoSW;
	}

	public String[][] getMapeamentoVW() {
		return mapeamentoVW;
	}

	public void setMapeamentoVW(String[][] mapeamentoVW) {
		this.mapeamentoVW = mapeamentoVW;
	}

	public HashSet<String> getTabelasNecessarias() {
		return tabelasNecessarias;
	}

	public void setTabelasNecessarias(HashSet<String> tabelasNecessarias) {
		this.tabelasNecessarias = tabelasNecessarias;
	}

	public List<String> getCaminhosPossiveis() {
		return caminhosPossiveis;
	}

	public void setCaminhosPossiveis(List<String> caminhosPossiveis) {
		this.caminhosPossiveis = caminhosPossiveis;
	}

	public int getPontuacao() {
		// With a VW mapping the score is the sum of both mapping scores, otherwise only SW counts;
		// for example, VW 3 and SW 5 give 8.
		if (mapeamentoVW != null)
			pontuacao = Mapeamento.getPontuacao(mapeamentoVW) + Mapeamento.getPontuacao(mapeamentoSW);
		else
			pontuacao = Mapeamento.getPontuacao(mapeamentoSW);
		return pontuacao;
	}

	// persiste resultado na tabela resultados
	public static void persisteResultado(int idMapeamento, int pontuacao, int idCaminho, String caminho,
			int tamanhoCaminho, String consulta) throws SQLException {
		Connection connection = Processamento.getConnection();
		Statement statement = connection.createStatement();
		statement.executeQuery("use consultas");

		// The insert names no columns, so the seven values must follow the table's column order.
		PreparedStatement insercao = connection.prepareStatement("insert into resultados " 
				+ "values(?,?,?,?,?,?,?)");
		// The schema name fills the banco column that Ranking filters on.
		insercao.setString(1, Processamento.getSchema().getName());
		insercao.setInt(2, idMapeamento);
		insercao.setInt(3, pontuacao);
		insercao.setInt(4, idCaminho);
		insercao.setString(5, caminho);
		insercao.setInt(6, tamanhoCaminho);
		insercao.setString(7, consulta);
		insercao.execute();
	}


}
