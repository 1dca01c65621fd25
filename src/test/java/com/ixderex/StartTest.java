package com.ixderex;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.ixderex.module.navigation.BaseNavigationMenu;
import com.ixderex.module.navigation.NavigationActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {
    @Test
    public void workerLandsOnTheMapWithTheMenuGrid() {
        NavigationActivity nav = menuGrid("worker");
        GridView grid = (GridView) nav.findViewById(R.id.gvNavigation);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((BaseNavigationMenu) grid.getAdapter().getItem(i)).getNavigationItem().getTitle());
        }
        assertEquals(16, labels.size());
        assertEquals("案件上报", labels.get(0));
        assertEquals("一般执法", labels.get(15));
    }
}
