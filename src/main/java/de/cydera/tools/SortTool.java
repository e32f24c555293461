/*
 * Orders strings ascending by String.compareTo, which compares UTF-16 code units, so "Z" sorts
 * before "a". A list version and an array version follow. Each reorders its argument and returns
 * that same object.
 */
package de.cydera.tools;

import java.util.ArrayList;

public class SortTool {

  // in-place selection sort
  public static ArrayList<String> sortAlphabetically (ArrayList<String> list)
  {
    int outer = 0;
    int inner, min;

    // The last position needs no pass, because every smaller element has already been moved ahead
    // of it. With zero or one element, the loop does not run.
    for (; outer < list.size() - 1; outer++)
    {
      min = outer;
      for (inner = outer + 1; inner < list.size(); inner++)
      {
        // Because the comparison is strict, the first of several equal minimums is kept. A null
        // element throws.
        if (list.get(inner).compareTo(list.get(min)) < 0) {
          min = inner;
        }
      }
      // The swap is skipped when the minimum is already in place.
      if (outer != min)
      {
        String temp = list.get(outer);
        list.set (outer, list.get(min));
        list.set (min, temp);
      }
    }
    return (list);
  }

  // in-place selection sort
  public static String[] sortAlphabetically (String[] array)
  {
    int outer = 0;
    int inner, min;

    // This loop uses the same bounds as the list version.
    for (; outer < array.length - 1; outer++)
    {
      min = outer;
      for (inner = outer + 1; inner < array.length; inner++)
      {
        if (array[inner].compareTo(array[min]) < 0) {
          min = inner;
        }
      }
      if (outer != min)
      {
        String temp = array[outer];
        array[outer] = array[min];
        array[min] = temp;
      }
    }
    return (array);
  }
}
