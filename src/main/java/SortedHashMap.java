/*
 * HashMap with comparable values that lists its keys ordered by value, largest first, by copying
 * and sorting the entry set.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SortedHashMap<K, V extends Comparable<V>> extends HashMap<K, V> {

	// chaves ordenadas pelos valores, do maior para o menor
	public LinkedList<K> getListaDeKeyOrdenadasPorValues() {
		List<Map.Entry<K, V>> entradas = new ArrayList<Map.Entry<K, V>>(entrySet());
		// Reversed gives descending order; List.sort is stable, so keys with equal values keep the
		// map's iteration order.
		entradas.sort(Map.Entry.<K, V>comparingByValue().reversed());
		LinkedList<K> chaves = new LinkedList<K>();
		for (Map.Entry<K, V> entrada : entradas) {
			chaves.add(entrada.getKey());
		}
		return chaves;
	}
}
