/*
 * Page of IncomeAndExpenditure entries; unlike the other page classes, its totalCount is a String.
 */
package com.pelleza.ytly.model;

import java.util.List;

public class IncomeAndExpenditurePage {
    public String totalCount;
    public List<IncomeAndExpenditure> detailList;
}
