/*
 * Static tests of a point against a polygon given as an ordered vertex list whose last vertex
 * joins back to the first. One method counts ray crossings to decide containment, the other checks
 * each edge for the point lying on it. Both walk the edges by pairing index i with (i + 1) % size
 * and keep no state.
 */
package com.ixderex.common.util;

import com.ixderex.entity.Dot;

import java.util.List;

/**
 * 空间位置关系的工具方法
 */
public class SpatialRelationUtil {

  /* 判断多边形是否包含点 */

  /**射线法 Ray casting algorithm<br/>
   * @param pts   多边形边界顶点坐标表(点按照顺时针或逆时针顺序，最后一点与第一点相连)
   * @param test  要判断的点
   */
  public static boolean isPolygonContainsPoint(List<Dot> pts, Dot test) {

    /*
     * 从点p向右发出一条射线，统计该射线与多边形各边的交点个数：
     * 交点个数为奇数，则点p在多边形内部；为零或偶数，则点p在多边形外部。
     * 与射线平行的水平边不计入；每条边按下端点闭、上端点开处理，避免顶点处重复计数。
     */
    int crossCount = 0;

    // An empty list skips the loop and returns false, and a single vertex pairs with itself as a
    // horizontal edge. Example: square (0,0),(4,0),(4,4),(0,4) with test (2,2): only the edge
    // (4,0)-(4,4) gives px 4 > 2, so the count is 1 and the point is inside.
    for (int i = 0; i < pts.size(); i++) {
      Dot s1 = pts.get(i);
      Dot s2 = pts.get((i + 1) % pts.size());

      /* 水平边或射线不穿过该线段 */
      if (s1.y == s2.y || test.y < Math.min(s1.y, s2.y) || test.y >= Math.max(s1.y, s2.y)) {
        continue;
      }

      /* 求该边与射线所在水平线的交点横坐标，交点在测试点右侧才计数 */
      double px = (test.y - s1.y) * (s2.x - s1.x) / (s2.y - s1.y) + s1.x;
      if (px > test.x) {
        crossCount++;
      }
    }

    /* 凡是相交点的个数为奇数个，测试点就在多边形内，否则在多边形外部. */
    return crossCount % 2 == 1;
  }

  /* 判断点是否在多边形边界上 ---------------------------------------------------------------------------------------- */

  /**
   * 判断点是否在多边形的边上
   * @param points    多边形的边界顶点坐标表
   * @param dot       要判断的点
   */
  public static boolean isPointInPolygonBoundary(List<Dot> points, Dot dot) {

    /* 根据坐标做判断 */

    for (int i = 0; i < points.size() ; i++) {
      // Example: edge (0,0)-(4,4) and dot (2,2) give x = 2*4/4 + 0 = 2, an exact == match, so
      // true.
      Dot currentDot = points.get(i);
      Dot nextDot = points.get((i + 1) % points.size());
      // 点的纵坐标在两点之间
      if (dot.y >= Math.min(currentDot.y, nextDot.y) && dot.y <= Math.max(currentDot.y, nextDot.y)) {
        // 水平边
        if (currentDot.y == nextDot.y) {
          double minX = Math.min(currentDot.x, nextDot.x);
          double maxX = Math.max(currentDot.x, nextDot.x);
          if (dot.y == currentDot.y && dot.x >= minX && dot.x <= maxX) {
            return true;
          }
        } else {
          // 该边在点的纵坐标处的横坐标是否等于点的横坐标
          if ((dot.y - currentDot.y) * (nextDot.x - currentDot.x) / (nextDot.y - currentDot.y) + currentDot.x == dot.x) {
            return true;
          }
        }
      }
    }
    return false;
  }

}
