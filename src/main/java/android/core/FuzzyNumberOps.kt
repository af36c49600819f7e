/*
 * Computes statistics over data grids whose first row holds values and whose optional second row
 * holds a frequency for each value, and fits lines and polynomials to grids of (x, y) columns.
 * Every public statistic first passes its input through wrapValue, so input that is not a grid is
 * evaluated by ops. It then checks the input with checkInterval or requireMatrix, which reject
 * wrong shapes with CalcException and report whether weights are present and whether they are
 * relative. Arithmetic on expression nodes goes through the shared ops evaluator, while
 * toDecimalValue and ops.arithmetic are used where plain BigDecimal values must be compared,
 * logged or multiplied. Many statistics build on others: computeScaled uses computeMoment, which
 * uses computeMean, and the two-sample measures flatten weighted grids with expandRuns before
 * calling computeMean and computeDistance.
 */
package android.core

import java.math.BigDecimal

/**
 * ops does all node arithmetic for the methods here; it is a var, so it can be swapped after
 * construction.
 */
class FuzzyNumberOps(var ops: Evaluator) {
    /**
     * Built once from ops when the object is made, so assigning a new ops later does not rebuild
     * it; toDecimalValue and computeQuantile use it to evaluate nodes that are not plain numbers.
     */
    var evalContext: Evaluator = ops.withContext(AngleUnit.DEFAULT, EvalFlags.DEFAULT)

    /**
     * Every statistic calls this first, so callers may pass either a grid or an expression that
     * evaluates to one.
     */
    fun wrapValue(node: GameNode): GameNode {
        return Companion.wrapWith(node, ops)
    }

    /**
     * Returns null for a one-row grid, and a FrequencyInfo from checkMatrix for a valid two-row
     * grid. The weighted and strict flags only select which error code a shape failure reports.
     */
    fun checkInterval(node: GameNode, weighted: Boolean, allowFraction: Boolean, strict: Boolean = false): FrequencyInfo? {
        val code: ErrorCode2
        if (weighted) {
            code = if (strict) ErrorCode2.WEIGHTED_STRICT else ErrorCode2.WEIGHTED
        } else if (strict) {
            code = ErrorCode2.STRICT
        } else {
            code = ErrorCode2.PLAIN
        }
        // Anything that is not a grid, such as a lone number, fails here with the selected code.
        if (!ExpressionHelper.isSpecialNode(node)) {
            throw CalcException(code)
        }

        // A two-row grid is accepted only when weighted is true; a grid with more rows than this
        // always fails.
        val maxRows = if (weighted) 2 else 1
        val cellGrid = node as CellGrid
        if (cellGrid.getRowCount() > maxRows) {
            throw CalcException(code)
        }

        // One row means plain data, and null tells callers to treat every value as occurring once.
        if (cellGrid.getRowCount() == 1) {
            return null
        }

        if (!weighted) {
            throw CalcException(ErrorCode2.UNWEIGHTED)
        }

        // The upper bound on the total is skipped here; only expandRuns asks checkMatrix to
        // enforce it.
        return checkMatrix(cellGrid, allowFraction, true)
    }

    // Validates the frequency row of a value/frequency grid and returns its total.
    fun checkMatrix(cellGrid: CellGrid, allowFraction: Boolean, skipUpperBound: Boolean): FrequencyInfo {
        // Callers must pass a two-row grid: row 0 holds values and row 1 holds their frequencies.
        Assert.checkPlain(cellGrid.getRowCount() == 2)
        var currentSum: GameNode = ExpressionHelper.zeroNodeAlt
        var hasFractionalWeight = false

        val columnCount = cellGrid.getColumnCount(false)
        for (i in 0 until columnCount) {
            val weight = cellGrid.getCell(1, i)
            // A weight must evaluate to a plain number; symbolic or list results end with
            // BAD_COUNT.
            val evaluatedWeight = ops.evaluate(weight, false)
            if (!ExpressionHelper.isNumberNode(evaluatedWeight)) {
                throw CalcException(ErrorCode2.BAD_COUNT)
            }

            val weightDecimal = (evaluatedWeight as Constant).value!!
            // Zero and negative weights are rejected, so every stored frequency is strictly
            // positive.
            if (weightDecimal.compareTo(BigDecimal.ZERO) <= 0) {
                throw CalcException(ErrorCode2.BAD_COUNT)
            }

            // A non-integer weight is accepted only when allowFraction is set, and it switches the
            // whole grid to relative mode.
            if (!BigRealMath.util.isInteger(weightDecimal)) {
                if (!allowFraction) {
                    throw CalcException(ErrorCode2.NEGATIVE_WEIGHT)
                }
                hasFractionalWeight = true
            }

            // Each single weight must be below THOUSAND; for example a weight equal to THOUSAND
            // fails with BAD_COUNT.
            if (weightDecimal >= THOUSAND) {
                throw CalcException(ErrorCode2.BAD_COUNT)
            }

            currentSum = ops.add(currentSum, weight)
        }

        // Relative weights must total exactly one: weights 0.25 and 0.75 give FrequencyInfo(true,
        // sum), while 0.5 and 0.25 fail with SUM_NOT_ONE.
        if (hasFractionalWeight) {
            if (!ExpressionHelper.isOne(currentSum)) {
                throw CalcException(ErrorCode2.SUM_NOT_ONE)
            }
            return FrequencyInfo(true, currentSum)
        }

        // Integer weights must add up to a plain number; weights 2 and 3 give a total of 5,
        // returned with relative set to false.
        if (!ExpressionHelper.isNumberNode(currentSum)) {
            throw CalcException(ErrorCode2.SUM_INVALID)
        }
        // When the bound is enforced, a total above THOUSAND is rejected, which caps the size of
        // the grid that expandRuns builds.
        if (!skipUpperBound) {
            val sumDecimal = (currentSum as Constant).value!!
            if (sumDecimal.compareTo(THOUSAND) > 0) {
                throw CalcException(ErrorCode2.SUM_INVALID)
            }
        }
        return FrequencyInfo(false, currentSum)
    }

    /**
     * Plain number nodes are read directly; anything else is evaluated under evalContext and the
     * first element of the result is used, so an expression that evaluates to a list yields its
     * first entry.
     */
    fun toDecimalValue(node: GameNode): BigDecimal {
        if (ExpressionHelper.isNumberNode(node)) {
            return ExpressionHelper.numericValue(node)
        }

        val flattened = evalContext.evaluate(node)
        // An empty result or a non-numeric first element ends with NO_MIN.
        if (ExpressionHelper.sizeOfList(flattened) == 0 ||
            !ExpressionHelper.isNumberNode(ExpressionHelper.firstOfList(flattened))) {
            throw CalcException(ErrorCode2.NO_MIN)
        }

        val first = ExpressionHelper.firstOfList(flattened)
        return ExpressionHelper.numericValue(first!!)
    }

    /**
     * Sums the squared deviations from computeMean, each times its weight when the grid has
     * weights. Relative weights return that sum as it is. Otherwise ops.combine joins the sum with
     * a divisor taken from the frequency total or the column count, with unitNode() subtracted
     * from it unless population is set. For 3 unweighted columns the divisor is ops.subtract(3,
     * unitNode()) for a sample and 3 for a population.
     */
    fun computeMoment(node: GameNode, population: Boolean = false): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, true)
        wrapped = wrapped as CellGrid

        val columnCount = wrapped.getColumnCount(false)
        // computeMean wraps and checks the grid again on its own, so it sees the same weights as
        // this method.
        val meanValue = computeMean(wrapped)

        var varianceSum: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val deviation = ops.subtract(wrapped.getCell(0, i), meanValue)
            val squaredDeviation = ops.multiply(deviation, deviation)

            val weightedSquare: GameNode
            if (frequencyInfo != null) {
                weightedSquare = ops.multiply(squaredDeviation, wrapped.getCell(1, i))
            } else {
                weightedSquare = squaredDeviation
            }

            varianceSum = ops.add(varianceSum, weightedSquare)
        }

        // Relative weights already total one, so no divisor or sample correction is applied.
        if (frequencyInfo != null && frequencyInfo.relative) {
            return varianceSum
        }

        val divisor: GameNode
        if (frequencyInfo != null) {
            divisor = frequencyInfo.sum
        } else {
            val countDecimal = BigDecimal.valueOf(columnCount.toLong())
            divisor = ExpressionHelper.numberFromDecimal(countDecimal)
        }

        val adjustedDivisor: GameNode
        if (!population) {
            adjustedDivisor = ops.subtract(divisor, ExpressionHelper.unitNode())
        } else {
            adjustedDivisor = divisor
        }

        return ops.combine(varianceSum, adjustedDivisor)!!
    }

    /**
     * Takes one of three paths. Weighted grids add weight times ln(value) in BigDecimal, divide by
     * the frequency total and apply exp. Unweighted grids of up to 20 columns multiply the nodes
     * and take ops.root with the column count. Wider unweighted grids multiply BigDecimal values
     * and call arith.reciprocalPower with the count.
     */
    fun computeExpectation(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, true)
        wrapped = wrapped as CellGrid
        val columnCount = wrapped.getColumnCount(false)

        if (frequencyInfo != null) {
            // Logs are taken of decimal values, so every value must reduce to a number through
            // toDecimalValue.
            val arith = ops.arithmetic
            var geometricMean = BigDecimal.ZERO
            for (i in 0 until columnCount) {
                val base = toDecimalValue(wrapped.getCell(0, i))
                val weight = toDecimalValue(wrapped.getCell(1, i))
                val logValue = arith.naturalLog(base)
                val weightedLog = arith.multiplyValues(weight, logValue)
                geometricMean = arith.addValues(geometricMean, weightedLog)
            }
            val total = toDecimalValue(frequencyInfo.sum)
            geometricMean = arith.divideValues(geometricMean, total)
            val oneHalf = arith.expValue(geometricMean)
            return ExpressionHelper.numberFromDecimal(oneHalf)
        }

        // Up to this width the product stays a node, so ops decides its exact form; wider data is
        // multiplied as BigDecimal and only the final root is turned back into a node.
        if (columnCount <= 20) {
            var product: GameNode = ExpressionHelper.unitNode()
            for (i in 0 until columnCount) {
                product = ops.multiply(product, wrapped.getCell(0, i))
            }
            val exponentDecimal = BigDecimal.valueOf(columnCount.toLong())
            val exponent = ExpressionHelper.numberFromDecimal(exponentDecimal)
            return ops.root(product, exponent)
        }

        val arith = ops.arithmetic
        var rootProduct = BigDecimal.ONE
        for (i in 0 until columnCount) {
            val value = toDecimalValue(wrapped.getCell(0, i))
            rootProduct = arith.multiplyValues(rootProduct, value)
        }
        val countDecimal = BigDecimal.valueOf(columnCount.toLong())
        val nthRoot = arith.reciprocalPower(rootProduct, countDecimal)
        return ops.fromDecimal(nthRoot, false, false)
    }

    /**
     * Plain data gives the sum divided by the column count, integer weights give sum(value ×
     * weight) divided by the weight total, and relative weights give the weighted sum alone, since
     * their total was already checked to be one. For values 2 and 4 with weights 1 and 3, the sum
     * is 2 + 12 = 14, then ops.divide(14, 4).
     */
    fun computeMean(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, true)
        wrapped = wrapped as CellGrid
        val columnCount = wrapped.getColumnCount(false)

        var sum: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            var cell = wrapped.getCell(0, i)
            if (frequencyInfo != null) {
                cell = ops.multiply(cell, wrapped.getCell(1, i))
            }
            sum = ops.add(sum, cell)
        }

        if (frequencyInfo == null) {
            val countDecimal = BigDecimal.valueOf(columnCount.toLong())
            val count = ExpressionHelper.numberFromDecimal(countDecimal)
            return ops.divide(sum, count)
        } else if (!frequencyInfo.relative) {
            return ops.divide(sum, frequencyInfo.sum)
        }

        return sum
    }

    /**
     * Weights are checked but ignored. Each value is compared as a BigDecimal, and the original
     * cell node is returned rather than a copy.
     */
    fun minValue(node: GameNode): GameNode {
        val wrapped = wrapValue(node)
        checkInterval(wrapped, true, true)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)

        var minCell: GameNode? = null
        var minDecimal: BigDecimal? = null
        for (i in 0 until columnCount) {
            val cell = cellGrid.getCell(0, i)
            val decimal = toDecimalValue(cell)
            // The strict comparison keeps the first of equal minima. With no columns minCell stays
            // null and the !! at the return throws.
            if (minDecimal == null || decimal.compareTo(minDecimal) < 0) {
                minCell = cell
                minDecimal = decimal
            }
        }

        return minCell!!
    }

    fun maxValue(node: GameNode): GameNode {
        val wrapped = wrapValue(node)
        checkInterval(wrapped, true, true)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)

        var maxCell: GameNode? = null
        var maxDecimal: BigDecimal? = null
        for (i in 0 until columnCount) {
            val cell = cellGrid.getCell(0, i)
            val decimal = toDecimalValue(cell)
            // The strict comparison keeps the first of equal maxima.
            if (maxDecimal == null || decimal.compareTo(maxDecimal) > 0) {
                maxCell = cell
                maxDecimal = decimal
            }
        }

        return maxCell!!
    }

    // Repeats every value as often as its frequency says, giving a single-row grid.
    fun expandRuns(cellGrid: CellGrid): CellGrid {
        // Integer weights are required here and the bound is enforced, so the total fits the grid
        // size. For values a and b with frequencies 2 and 1, the result holds a, a, b.
        val frequencyInfo = checkMatrix(cellGrid, false, false)
        val decimal = frequencyInfo.sum as Constant
        val totalCount = decimal.value!!

        val intervalGrid = CellGrid()
        // The grid is sized once from the total; cellIndex then fills it left to right across all
        // runs.
        intervalGrid.resize(1, totalCount.toInt())

        val intervalCount = cellGrid.getColumnCount(false)
        var cellIndex = 0

        for (i in 0 until intervalCount) {
            val cell = cellGrid.getCell(0, i)
            val frequency = (cellGrid.getCell(1, i) as Constant).value!!
            var j = 0
            while (j < frequency.toInt()) {
                // Each repeat gets its own copy, so no node is shared between two cells.
                intervalGrid.setCell(0, cellIndex, cell.copyNode(false))
                j++
                cellIndex++
            }
        }

        return intervalGrid
    }

    /**
     * Adds ops.product(value, value) for each column, times its frequency when weighted, and does
     * not divide. Fractional weights are rejected, because allowFraction is false.
     */
    fun computeSquares(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, false)
        wrapped = wrapped as CellGrid

        val columnCount = wrapped.getColumnCount(false)
        var sumNode: GameNode = ExpressionHelper.zeroNodeAlt

        for (i in 0 until columnCount) {
            val cell = wrapped.getCell(0, i)
            val product = ops.product(cell, cell)
            var term: GameNode

            if (frequencyInfo != null) {
                val freq = wrapped.getCell(1, i)
                term = ops.multiply(product, freq)
            } else {
                term = product
            }

            sumNode = ops.add(sumNode, term)
        }
        return sumNode
    }

    /**
     * Adds each value, times its frequency when weighted, with no division. As in computeSquares,
     * only integer weights pass the check.
     */
    fun computeSum(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, false)
        wrapped = wrapped as CellGrid

        val columnCount = wrapped.getColumnCount(false)
        var weightedSum: GameNode = ExpressionHelper.zeroNodeAlt

        for (i in 0 until columnCount) {
            var cell = wrapped.getCell(0, i)
            if (frequencyInfo != null) {
                val freq = wrapped.getCell(1, i)
                cell = ops.multiply(cell, freq)
            }
            weightedSum = ops.add(weightedSum, cell)
        }
        return weightedSum
    }

    /**
     * A one-row grid gives every value frequency 1.0. Otherwise each frequency is read through
     * toDecimalValue and narrowed to Float, so very precise weights lose digits.
     */
    fun toWeightedList(cellGrid: CellGrid): MutableList<NodeFrequency> {
        val isWeighted = cellGrid.getRowCount() == 2
        val columnCount = cellGrid.getColumnCount(false)

        val entries = ArrayList<NodeFrequency>()
        for (i in 0 until columnCount) {
            val valueNode = cellGrid.getCell(0, i)
            val frequency: Float
            if (isWeighted) {
                val freqNode = cellGrid.getCell(1, i)
                val freqDecimal = toDecimalValue(freqNode)
                frequency = freqDecimal.toFloat()
            } else {
                frequency = 1.0f
            }

            entries.add(NodeFrequency(valueNode, frequency))
        }

        return entries
    }

    /**
     * Combines three other statistics: computeScaled of the data divided by ops.power of
     * computeCount with tenNode. The population flag is passed only to computeScaled.
     */
    fun computeSpread(node: GameNode, population: Boolean = false): GameNode {
        var wrapped = wrapValue(node)
        val count = computeCount(wrapped)
        val scaled = computeScaled(wrapped, population)
        val squaredCount = ops.power(count, ExpressionHelper.tenNode)
        return ops.divide(scaled, squaredCount)
    }

    /**
     * Each term is ops.combine(weight, value), with unitNode() as the weight for plain data. The
     * sum of terms then goes through ops.combine(divisor, sum), where the divisor is the weight
     * total or the column count. The argument order here is the reverse of computeMoment's
     * ops.combine calls.
     */
    fun computeProduct(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, true)
        wrapped = wrapped as CellGrid

        val columnCount = wrapped.getColumnCount(false)
        var weightedSum: GameNode = ExpressionHelper.zeroNodeAlt

        for (i in 0 until columnCount) {
            var cell = wrapped.getCell(0, i)
            val weight: GameNode
            if (frequencyInfo != null) {
                weight = wrapped.getCell(1, i)
            } else {
                weight = ExpressionHelper.unitNode()
            }
            cell = ops.combine(weight, cell)!!
            weightedSum = ops.add(weightedSum, cell)
        }

        val divisor: GameNode
        if (frequencyInfo != null) {
            divisor = frequencyInfo.sum
        } else {
            val countDecimal = BigDecimal.valueOf(columnCount.toLong())
            val count = ExpressionHelper.numberFromDecimal(countDecimal)
            divisor = count
        }

        val average = ops.combine(divisor, weightedSum)!!
        return average
    }

    /**
     * Integer weights give a copy of their checked total, and plain data gives the column count.
     * For frequencies 2, 3, 5 the result is a node for 10.
     */
    fun computeCount(node: GameNode): GameNode {
        val wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, false)

        if (frequencyInfo != null) {
            val sum = frequencyInfo.sum
            return sum.copyNode(false)
        }

        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)

        val countDecimal = BigDecimal(columnCount)
        return ExpressionHelper.numberFromDecimal(countDecimal)
    }

    /**
     * computeScaled divided by computeMean via ops.divide. Both calls wrap and check the input
     * separately.
     */
    fun computeDeviation(node: GameNode, population: Boolean = false): GameNode {
        val scaled = computeScaled(node, population)
        val mean = computeMean(node)
        return ops.divide(scaled, mean)
    }

    /**
     * Applies ops.power with tenNode to computeMoment, keeping the population flag.
     */
    fun computeScaled(node: GameNode, population: Boolean = false): GameNode {
        val moment = computeMoment(node, population)
        val scaled = ops.power(moment, ExpressionHelper.tenNode)
        return scaled
    }

    /**
     * Averages value × value, weighted when the grid has a frequency row, using the weight total
     * or the column count as the ops.combine divisor. The average then goes through ops.power with
     * tenNode. Relative weights are still divided by their total, which was checked to be one.
     */
    fun computeVariance(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, true)
        wrapped = wrapped as CellGrid

        val columnCount = wrapped.getColumnCount(false)
        var sumSquares: GameNode = ExpressionHelper.zeroNodeAlt

        for (i in 0 until columnCount) {
            val cell = wrapped.getCell(0, i)
            val squared = ops.multiply(cell, cell)
            var term = squared
            if (frequencyInfo != null) {
                val weight = wrapped.getCell(1, i)
                val weighted = ops.multiply(term, weight)
                term = weighted
            }
            sumSquares = ops.add(sumSquares, term)
        }

        val divisor: GameNode
        if (frequencyInfo != null) {
            divisor = frequencyInfo.sum
        } else {
            val countDecimal = BigDecimal.valueOf(columnCount.toLong())
            divisor = ExpressionHelper.numberFromDecimal(countDecimal)
        }

        val avgSquares = ops.combine(sumSquares, divisor)!!
        return ops.power(avgSquares, ExpressionHelper.tenNode)
    }

    /**
     * ops.difference(max, min) on the original cells chosen by maxValue and minValue.
     */
    fun computeRange(node: GameNode): GameNode {
        val min = minValue(node)
        val max = maxValue(node)
        return ops.difference(max, min)
    }

    /**
     * Weighted grids are expanded so that every repeated value contributes its own deviation,
     * while the mean comes from the original grid through computeMean's weighted path. The
     * numerator is the sum of squared deviations squared, multiplied by the expanded count n. The
     * denominator is the sum of squared deviations passed through ops.scale with tenNode.
     */
    fun computeCubic(node: GameNode): GameNode {
        val wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, false)

        val cellGrid: CellGrid
        if (frequencyInfo != null) {
            cellGrid = expandRuns(wrapped as CellGrid)
        } else {
            cellGrid = wrapped as CellGrid
        }

        val columnCount = cellGrid.getColumnCount(false)
        // wrapped, not cellGrid, is passed so the mean uses the frequency row instead of
        // recomputing it from the expanded copy.
        val meanValue = computeMean(wrapped)

        var cubeSum: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val deviation = ops.subtract(cellGrid.getCell(0, i), meanValue)
            val squared = ops.multiply(deviation, deviation)
            cubeSum = ops.add(cubeSum, ops.multiply(squared, squared))
        }

        val countDecimal = BigDecimal.valueOf(columnCount.toLong())
        val numerator = ops.multiply(cubeSum, ExpressionHelper.numberFromDecimal(countDecimal))

        var denominatorSum: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val deviation = ops.subtract(cellGrid.getCell(0, i), meanValue)
            denominatorSum = ops.add(denominatorSum, ops.multiply(deviation, deviation))
        }

        val denominator = ops.scale(denominatorSum, ExpressionHelper.tenNode)
        return ops.combine(numerator, denominator)!!
    }

    /**
     * Same expansion and mean as computeCubic, but each term is ops.product(d, d) times d. The
     * numerator is multiplied by ops.power(n, tenNode), and the denominator is the deviation sum
     * through ops.scale with zeroNode, then ops.power with tenNode.
     */
    fun computeCubicAlt(node: GameNode): GameNode {
        val wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, false)

        val cellGrid: CellGrid
        if (frequencyInfo != null) {
            cellGrid = expandRuns(wrapped as CellGrid)
        } else {
            cellGrid = wrapped as CellGrid
        }

        val columnCount = cellGrid.getColumnCount(false)
        val meanValue = computeMean(wrapped)

        var cubeSum: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val deviation = ops.subtract(cellGrid.getCell(0, i), meanValue)
            cubeSum = ops.add(cubeSum, ops.multiply(ops.product(deviation, deviation), deviation))
        }

        val countDecimal = BigDecimal.valueOf(columnCount.toLong())
        val countSquared = ops.power(ExpressionHelper.numberFromDecimal(countDecimal), ExpressionHelper.tenNode)
        val numerator = ops.multiply(cubeSum, countSquared)

        var denominatorSum: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val deviation = ops.subtract(cellGrid.getCell(0, i), meanValue)
            denominatorSum = ops.add(denominatorSum, ops.multiply(deviation, deviation))
        }

        val denominator = ops.power(ops.scale(denominatorSum, ExpressionHelper.zeroNode), ExpressionHelper.tenNode)
        return ops.combine(numerator, denominator)!!
    }

    /**
     * Returns the value or values with the highest frequency. Plain one-row data is first grouped
     * by mergeEqual, so its frequencies are counts and ties come out in ascending value order. A
     * weighted grid is scanned in its own column order. A single winner is returned as a bare
     * node, and several winners as a one-row grid.
     */
    fun computeWeights(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        val frequencyInfo = checkInterval(wrapped, true, true)

        val resultGrid = CellGrid()
        var inputGrid: CellGrid

        // Only the plain branch regroups. A two-row grid is used as it is, so its existing
        // frequency row becomes frequencyList.
        if (frequencyInfo == null && ExpressionHelper.isSpecialNode(wrapped)) {
            inputGrid = wrapped as CellGrid
            if (inputGrid.getRowCount() == 1) {
                inputGrid = mergeEqual(inputGrid)
            }
        } else {
            inputGrid = wrapped as CellGrid
        }

        // Row 0 and row 1 are walked in step, with index pointing at the frequency that belongs to
        // valueNode.
        val valueList = inputGrid.rows[0] as List<GameNode>
        val frequencyList = inputGrid.rows[1] as List<GameNode>

        var maxFrequency = 0.0f
        var index = 0

        for (valueNode in valueList) {
            val frequency = toDecimalValue(frequencyList[index]).toFloat()
            // A tie with the best frequency so far adds one column to the result and copies the
            // value into it. Because maxFrequency starts at 0 and checkMatrix forbids non-positive
            // weights, the first column always takes the greater-than branch.
            if (frequency == maxFrequency) {
                val columnCount = resultGrid.getColumnCount()
                val newColumnCount = columnCount.plus(1)
                resultGrid.resize(1, newColumnCount)
                val copiedNode = valueNode.copyNode()
                resultGrid.setCell(0, columnCount, copiedNode)
                index++
            } else if (frequency > maxFrequency) {
                resultGrid.resize(1, 1)
                resultGrid.resize(1, 1)
                val copiedNode = valueNode.copyNode()
                resultGrid.setCell(0, 0, copiedNode)
                maxFrequency = frequency
                index++
            } else {
                index++
            }
        }

        // For counts 2, 3, 3 the grid has two columns and is returned whole; with counts 2, 3, 1
        // it has one column, so the cell is taken out and the grid emptied.
        if (resultGrid.getColumnCount() == 1) {
            val singleValue = resultGrid.getCell(0, 0)
            resultGrid.resize(0, 0)
            return singleValue
        }
        return resultGrid
    }

    // Least-squares line through the (x, y) columns of a two-row grid.
    fun computeGradient(node: GameNode, evaluator: Evaluator): LinearCoefficients {
        // All sums use the given evaluator rather than ops, so callers such as computeLaplacian
        // can pass a copy with simplification turned off.
        val wrapped = wrapValue(node)
        requireMatrix(wrapped)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)
        val countDecimal = BigDecimal.valueOf(columnCount.toLong())
        val countNode = ExpressionHelper.numberFromDecimal(countDecimal)

        var sumX: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            sumX = evaluator.add(sumX, cellGrid.getCell(0, i))
        }
        // meanX is ops-style ops.combine(sumX, n); meanY is built the same way from row 1 just
        // below.
        val meanX = evaluator.combine(sumX, countNode)!!

        var sumY: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            sumY = evaluator.add(sumY, cellGrid.getCell(1, i))
        }
        val meanY = evaluator.combine(sumY, countNode)!!

        var sumProduct: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val x = cellGrid.getCell(0, i)
            val y = cellGrid.getCell(1, i)
            val diffX = evaluator.subtract(x, meanX)
            val diffY = evaluator.subtract(y, meanY)
            val product = evaluator.multiply(diffX, diffY)
            sumProduct = evaluator.add(sumProduct, product)
        }

        // The spread of x is the sum of each x deviation passed through ops.scale with tenNode.
        var sumSquares: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val diff = evaluator.subtract(cellGrid.getCell(0, i), meanX)
            val scaled = evaluator.scale(diff, ExpressionHelper.tenNode)
            sumSquares = evaluator.add(sumSquares, scaled)
        }

        // beta comes from the cross-deviation sum and the x spread, and alpha = meanY − beta ×
        // meanX, so the fitted line passes through (meanX, meanY).
        val beta = evaluator.combine(sumProduct, sumSquares)!!
        val alpha = evaluator.subtract(meanY, evaluator.multiply(beta, meanX))
        return LinearCoefficients(alpha, beta)
    }

    /**
     * Turns the fitted coefficients into an expression beta × variable + alpha, built with ops and
     * the variable from ExpressionHelper.variableOf.
     */
    fun computeHessian(node: GameNode): GameNode {
        val coefficients = computeGradient(node, ops)
        val beta = coefficients.beta
        val x = ExpressionHelper.variableOf("")
        val betaTimesX = ops.multiply(beta, x)
        val alpha = coefficients.alpha
        return ops.add(betaTimesX, alpha)
    }

    /**
     * Fits a line to a copy whose x row is halved and whose y row is copied unchanged, using a
     * copy of ops with simplification turned off. It returns alpha + beta × halve(variable), so
     * the variable is transformed the same way as the data.
     */
    fun computeLaplacian(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        requireMatrix(wrapped)
        wrapped = wrapped as CellGrid
        val columnCount = wrapped.getColumnCount(false)

        var evaluator = ops.copy(AngleUnit.DEFAULT)
        evaluator.setSimplify(false)

        // A fresh two-row grid is filled, so the caller's cells are never replaced; untouched rows
        // are copied with copyNode.
        val halfGrid = CellGrid()
        halfGrid.resize(2, columnCount)

        for (i in 0 until columnCount) {
            halfGrid.setCell(0, i, evaluator.halve(wrapped.getCell(0, i)))
            halfGrid.setCell(1, i, wrapped.getCell(1, i).copyNode(false))
        }

        val coefficients = computeGradient(halfGrid, evaluator)
        val halfX = evaluator.halve(ExpressionHelper.variableOf(""))
        val betaTimesHalfX = evaluator.multiply(coefficients.beta, halfX)
        val sum = evaluator.add(coefficients.alpha, betaTimesHalfX)
        return sum
    }

    /**
     * Like computeLaplacian, but halves the y row and keeps x. The result is ops-style
     * evaluator.scale(negOne, alpha) multiplied by evaluator.scale(negOne, beta × variable).
     */
    fun computeEnergy(node: GameNode): GameNode {
        var wrapped = wrapValue(node)
        requireMatrix(wrapped)
        wrapped = wrapped as CellGrid
        val columnCount = wrapped.getColumnCount(false)

        var evaluator = ops.copy(AngleUnit.DEFAULT)
        evaluator.setSimplify(false)

        val halfGrid = CellGrid()
        halfGrid.resize(2, columnCount)

        for (i in 0 until columnCount) {
            halfGrid.setCell(0, i, wrapped.getCell(0, i).copyNode(false))
            halfGrid.setCell(1, i, evaluator.halve(wrapped.getCell(1, i)))
        }

        val coefficients = computeGradient(halfGrid, evaluator)
        val alpha = evaluator.scale(evaluator.negOne(), coefficients.alpha)
        val beta = evaluator.scale(evaluator.negOne(), evaluator.multiply(coefficients.beta, ExpressionHelper.variableOf("")))
        return evaluator.multiply(alpha, beta)
    }

    /**
     * Accepts only a grid with exactly two rows; both a non-grid and a grid of any other height
     * fail with NOT_SQUARE.
     */
    fun requireMatrix(node: GameNode) {
        if (!ExpressionHelper.isSpecialNode(node)) {
            throw CalcException(ErrorCode2.NOT_SQUARE)
        }
        val cellGrid = node as CellGrid
        if (cellGrid.getRowCount() != 2) {
            throw CalcException(ErrorCode2.NOT_SQUARE)
        }
    }

    // Sorts the values and groups equal ones into a value/count grid.
    fun mergeEqual(input: CellGrid): CellGrid {
        // Works only on one row. Values are read through toDecimalValue, so each value must reduce
        // to a number.
        Assert.checkPlain(input.getRowCount() == 1)
        var columnCount = input.getColumnCount()
        var decimalList: MutableList<BigDecimal> = ArrayList()
        var previousDecimal: BigDecimal? = null
        var previousIndex = 0
        var currentIndex = 0
        var frequency = 0
        var resultGrid = CellGrid()

        for (i in 0 until columnCount) {
            val cell = input.getCell(0, i)
            val decimal = toDecimalValue(cell)
            decimalList.add(i, decimal)
        }

        // Sorting makes equal values adjacent, so a single pass can count each run.
        decimalList.sort()

        for (i in 0 until columnCount) {
            val current = decimalList[i]
            // frequency is 0 only before the first element, which protects the !! on
            // previousDecimal. compareTo treats 2.0 and 2.00 as equal.
            if (frequency != 0 && previousDecimal!!.compareTo(current) == 0) {
                frequency++
            } else {
                // A new run opens the next column. Its value node is rebuilt from the decimal, not
                // copied from the input cell.
                previousIndex = currentIndex
                val node = ops.fromDecimal(current, false, false)
                // The result grows one column at a time while keeping two rows.
                resultGrid.resize(2, previousIndex + 1)
                resultGrid.setCell(0, previousIndex, node)
                currentIndex = previousIndex + 1
                previousDecimal = current
                frequency = 1
            }
            // The count cell of the current run is rewritten on every step, so it holds the final
            // count once the run ends. For 3, 1, 3 the sorted list 1, 3, 3 gives columns (1, 1)
            // and (3, 2).
            val countNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(frequency.toLong()))
            resultGrid.setCell(1, previousIndex, countNode)
        }

        return resultGrid
    }

    /**
     * Sums the product of paired deviations from each sample's mean, then applies ops.combine with
     * n for a population or n − 1 for a sample.
     */
    fun computeDistance(node1: GameNode, node2: GameNode, population: Boolean = false): GameNode {
        var wrapped1 = wrapValue(node1)
        val frequencies1 = checkInterval(wrapped1, true, false)
        val wrapped2 = wrapValue(node2)
        val frequencies2 = checkInterval(wrapped2, true, false)

        // A sample's size is its frequency total when weighted, otherwise its column count, so a
        // weighted grid with frequencies 2, 1 matches a plain grid of 3 values.
        val size1: Int
        if (frequencies1 == null) {
            size1 = (wrapped1 as CellGrid).getColumnCount(false)
        } else {
            size1 = ExpressionHelper.numericValue(frequencies1.sum).toInt()
        }

        val size2: Int
        if (frequencies2 == null) {
            size2 = (wrapped2 as CellGrid).getColumnCount(false)
        } else {
            size2 = ExpressionHelper.numericValue(frequencies2.sum).toInt()
        }

        if (size1 != size2) {
            throw CalcException(ErrorCode2.SIZE_MISMATCH)
        }

        // After expansion both grids are single rows of equal length, so column i of one pairs
        // with column i of the other.
        val grid1: CellGrid
        if (frequencies1 != null) {
            grid1 = expandRuns(wrapped1 as CellGrid)
        } else {
            grid1 = wrapped1 as CellGrid
        }

        val grid2: CellGrid
        if (frequencies2 != null) {
            grid2 = expandRuns(wrapped2 as CellGrid)
        } else {
            grid2 = wrapped2 as CellGrid
        }

        val columnCount = grid1.getColumnCount(false)
        val mean1 = computeMean(grid1)
        val mean2 = computeMean(grid2)

        var sumProduct: GameNode = ExpressionHelper.zeroNodeAlt
        for (i in 0 until columnCount) {
            val deviation1 = ops.subtract(grid1.getCell(0, i), mean1)
            val deviation2 = ops.subtract(grid2.getCell(0, i), mean2)
            val product = ops.multiply(deviation1, deviation2)
            sumProduct = ops.add(sumProduct, product)
        }

        // Plain Int arithmetic, so a sample of one column gives a divisor of 0.
        val divisor = if (population) columnCount else columnCount - 1
        val divisorNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(divisor.toLong()))
        val result = ops.combine(sumProduct, divisorNode)!!
        return result
    }

    /**
     * Population covariance from computeDistance, joined by ops.combine with the product of both
     * samples' population computeScaled values. The size check and expansion are done here, so
     * every inner call receives one-row grids.
     */
    fun computeCombined(node1: GameNode, node2: GameNode): GameNode {
        var wrapped1 = wrapValue(node1)
        val frequencies1 = checkInterval(wrapped1, true, false)
        val wrapped2 = wrapValue(node2)
        val frequencies2 = checkInterval(wrapped2, true, false)

        val size1: Int
        if (frequencies1 == null) {
            size1 = (wrapped1 as CellGrid).getColumnCount(false)
        } else {
            size1 = ExpressionHelper.numericValue(frequencies1.sum).toInt()
        }

        val size2: Int
        if (frequencies2 == null) {
            size2 = (wrapped2 as CellGrid).getColumnCount(false)
        } else {
            size2 = ExpressionHelper.numericValue(frequencies2.sum).toInt()
        }

        if (size1 != size2) {
            throw CalcException(ErrorCode2.SIZE_MISMATCH)
        }

        val grid1: CellGrid
        if (frequencies1 != null) {
            grid1 = expandRuns(wrapped1 as CellGrid)
        } else {
            grid1 = wrapped1 as CellGrid
        }

        val grid2: CellGrid
        if (frequencies2 != null) {
            grid2 = expandRuns(wrapped2 as CellGrid)
        } else {
            grid2 = wrapped2 as CellGrid
        }

        val distance = computeDistance(grid1, grid2, true)
        val scaled1 = computeScaled(grid1, true)
        val scaled2 = computeScaled(grid2, true)
        val product = ops.multiply(scaled1, scaled2)
        val result = ops.combine(distance, product)!!
        return result
    }

    /**
     * Sample versions throughout: ops.combine(ops.combine(distance, scaled1), scaled2). Raw inputs
     * are passed, so computeDistance does its own expansion and computeScaled uses the weights
     * directly.
     */
    fun computeDifference(node1: GameNode, node2: GameNode): GameNode {
        val distance = computeDistance(node1, node2)
        val scaled1 = computeScaled(node1)
        val scaled2 = computeScaled(node2)
        val ratio = ops.combine(distance, scaled1)!!
        val result = ops.combine(ratio, scaled2)!!
        return result
    }

    // Weighted grids give the frequency stored for the value, plain ones the number of matches.
    fun frequencyOf(node: GameNode, value: GameNode): GameNode {
        val wrapped = wrapValue(node)
        // The strict flag changes only the error code reported for a bad shape. Fractional weights
        // fail here.
        val frequencyInfo = checkInterval(wrapped, true, false, true)
        val cellGrid = wrapped as CellGrid
        val valueList = cellGrid.rows[0] as List<GameNode>

        if (frequencyInfo != null) {
            val frequencyList = cellGrid.rows[1] as List<GameNode>
            var index = 0
            for (valueNode in valueList) {
                // Matching uses canApply with EqualityMode.STANDARD rather than numeric
                // comparison. The first match returns the stored frequency node itself, not a
                // copy.
                if (valueNode.canApply(value, EqualityMode.STANDARD)) {
                    return frequencyList[index]
                }
                index++
            }
            // A value absent from a weighted grid yields a fresh zero node.
            return ExpressionHelper.zeroNodeAlt.copyNode(false)
        }

        var count = 0
        for (valueNode in valueList) {
            if (valueNode.canApply(value, EqualityMode.STANDARD)) {
                count++
            }
        }
        return ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(count.toLong()))
    }

    /**
     * Passes the value returned by BigRealMath.util.thousand() to computeQuantile as its fraction
     * argument.
     */
    fun computeFraction(node: GameNode): GameNode {
        val thousand = BigRealMath.util.thousand()
        val hundredNode = ExpressionHelper.numberFromDecimal(thousand)
        return computeQuantile(node, hundredNode)
    }

    /**
     * The fraction in node2 must lie in [0, 1]. Relative weights are walked by cumulative weight,
     * while plain and integer-weighted data use the position (total − 1) × p in the sorted
     * expanded order, interpolating between neighbours when that position is not whole.
     */
    fun computeQuantile(node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        val frequencyInfo = checkInterval(wrapped, true, true, true)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)

        val totalCount: Float
        if (frequencyInfo == null) {
            totalCount = columnCount.toFloat()
        } else {
            totalCount = ExpressionHelper.numericValue(frequencyInfo.sum).toFloat()
        }

        val percentile: BigDecimal
        if (!ExpressionHelper.isNumberNode(node2)) {
            // Every CalcException raised while evaluating the fraction, including a non-numeric
            // result, is reported as OUT_OF_RANGE.
            try {
                val flattened = evalContext.evaluate(node2)
                val firstNode = ExpressionHelper.firstOfList(flattened)
                if (!ExpressionHelper.isNumberNode(firstNode)) {
                    throw CalcException(ErrorCode2.OUT_OF_RANGE)
                }
                percentile = ExpressionHelper.numericValue(firstNode!!)
            } catch (e: CalcException) {
                throw CalcException(ErrorCode2.OUT_OF_RANGE)
            }
        } else {
            percentile = ExpressionHelper.numericValue(node2)
        }

        if (percentile.compareTo(BigDecimal.ZERO) < 0 ||
            percentile.compareTo(BigDecimal.ONE) > 0) {
            throw CalcException(ErrorCode2.OUT_OF_RANGE)
        }

        val percentileDouble = percentile.toDouble()
        // Entries are sorted with ValueComparator4, which receives this object, and each keeps its
        // frequency as a Float.
        val entryList = toWeightedList(cellGrid).sortedWith(ValueComparator4(this))

        if (frequencyInfo != null && frequencyInfo.relative) {
            var cumulativeFrequency = 0.0
            val maxIndex = columnCount - 1

            // The last entry is not tested in the loop; it is the fallback at the end, and this
            // also keeps i + 1 within range for the tie case.
            for (i in 0 until maxIndex) {
                val entry = entryList[i]
                val frequencyDouble = entry.frequency.toDouble()
                cumulativeFrequency += frequencyDouble

                val target = totalCount * percentileDouble
                if (cumulativeFrequency > target) {
                    return entry.node.copyNode(false)
                }
                // When the running weight lands exactly on the target, this value and the next one
                // are added and joined with tenNode through ops.combine.
                if (cumulativeFrequency == target) {
                    val nextEntry = entryList[i + 1]
                    val sum = ops.add(entry.node, nextEntry.node)
                    return ops.combine(sum, ExpressionHelper.tenNode)!!
                }
            }

            return entryList[maxIndex].node.copyNode(false)
        }

        // For 3 values and p = 0.75 the position is 1.5: lower is the second sorted value, upper
        // the third, and the result is lower + 0.5 × (upper − lower).
        val indexDouble = (totalCount - 1) * percentileDouble
        val index = indexDouble.toInt()
        if (index.toDouble() == indexDouble) {
            return pickByCumulative(entryList, index)
        }

        val lower = pickByCumulative(entryList, index)
        val upper = pickByCumulative(entryList, index + 1)
        val fraction = indexDouble - index.toDouble()
        // The fraction goes through Double.toString into BigDecimal, so it carries the binary
        // rounding of the Double calculation.
        val fractionNode = ops.fromDecimal(BigDecimal(fraction.toString()), false, false)
        val delta = ops.subtract(upper, lower)
        val interpolated = ops.multiply(fractionNode, delta)
        return ops.add(lower, interpolated)
    }

    // Returns the first entry whose cumulative frequency exceeds the index.
    fun pickByCumulative(entries: List<NodeFrequency>, index: Int): GameNode {
        // Frequencies are cut to Int, so the entries act like an expanded list. For frequencies 2
        // and 3, positions 0 and 1 give the first value, and positions 2 to 4 the second.
        var cumulative = 0
        for (entry in entries) {
            cumulative += entry.frequency.toInt()
            if (index < cumulative) {
                return entry.node
            }
        }
        // A position past the total returns the last entry. An empty list would fail on index −1.
        return entries[entries.size - 1].node
    }

    /**
     * Gives a fixed count for FOURTH, CUBE, SQUARE, HALF and SQRT. For POWER it reads the first
     * node of the second child and returns its value cut to Int plus one, so a numeric exponent of
     * 5 gives 6. A non-numeric exponent and every other operator give null.
     */
    fun arityOf(op: OpNode): Int? {
        when (op.mode) {
            Operator.FOURTH -> return 4
            Operator.CUBE -> return 3
            Operator.SQUARE, Operator.HALF, Operator.SQRT -> return 2
            Operator.POWER -> {
                val label = op.getChild2(1).children
                val firstNode = ExpressionHelper.firstOfList(label)
                if (firstNode == null || !ExpressionHelper.isNumberNode(firstNode)) {
                    return null
                }
                val exponent = ExpressionHelper.numericValue(firstNode)
                return exponent.toInt() + 1
            }
            else -> return null
        }
    }

    /**
     * Uses computeProjection for a value p, then returns unitNode() − (unitNode() − p) ×
     * ops.combine(n − unitNode(), n − arity), where n is the column count. The !! means an
     * operator that arityOf does not know fails with a NullPointerException.
     */
    fun computeIntegral(op: OpNode, node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        requireMatrix(wrapped)
        val columnCount = (wrapped as CellGrid).getColumnCount(false)
        val arity = arityOf(op)!!

        val arityNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(arity.toLong()))
        val projection = computeProjection(wrapped, node2)
        val countNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(columnCount.toLong()))
        val projectionComplement = ops.subtract(ExpressionHelper.unitNode(), projection)
        val countMinusOne = ops.subtract(countNode, ExpressionHelper.unitNode())
        val countMinusArity = ops.subtract(countNode, arityNode)
        val product = ops.combine(countMinusOne, countMinusArity)!!
        val complementProduct = ops.multiply(projectionComplement, product)
        val result = ops.subtract(ExpressionHelper.unitNode(), complementProduct)
        return result
    }

    /**
     * Combines the column count n, the operator arity and computeInnerProduct. It adds n ×
     * halve(ops.combine(innerProduct, n)), arity × halve(n), and n × (unitNode() + halve of the
     * bound from BigRealMath.util.getEaBound()).
     */
    fun computeTrace(op: OpNode, node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        requireMatrix(wrapped)
        val columnCount = (wrapped as CellGrid).getColumnCount(false)
        val arity = arityOf(op)!!

        val arityNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(arity.toLong()))
        val countNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(columnCount.toLong()))
        val scaledProduct = computeInnerProduct(node1, node2)
        val product = ops.combine(scaledProduct, countNode)!!
        val term1 = ops.multiply(countNode, ops.halve(product))
        val term2 = ops.multiply(arityNode, ops.halve(countNode))
        val one = ExpressionHelper.unitNode()
        val epsilon = ops.halve(ExpressionHelper.numberFromDecimal(BigRealMath.util.getEaBound()))
        val epsilonTerm = ops.multiply(countNode, ops.add(one, epsilon))
        val sum = ops.add(ops.add(term1, term2), epsilonTerm)
        return sum
    }

    /**
     * Returns unitNode() minus ops.combine(innerProduct, s), where s sums each y deviation from
     * the mean of row 1, passed through ops.scale with tenNode.
     */
    fun computeProjection(node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        requireMatrix(wrapped)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)
        // subGrid(1, 0, 1, n) takes the y row alone, so computeMean sees a one-row grid and treats
        // it as plain data.
        val subGrid = cellGrid.subGrid(1, 0, 1, columnCount)

        val distance = computeInnerProduct(wrapped, node2)
        val mean = computeMean(subGrid)
        var sum: GameNode = ExpressionHelper.zeroNodeAlt

        for (i in 0 until columnCount) {
            val value = cellGrid.getCell(1, i)
            val deviation = ops.subtract(value, mean)
            val scaled = ops.scale(deviation, ExpressionHelper.tenNode)
            sum = ops.add(sum, scaled)
        }

        val one = ExpressionHelper.unitNode()
        val numerator = ops.combine(distance, sum)!!
        val result = ops.subtract(one, numerator)
        return result
    }

    /**
     * For each column, substitutes that column's x for the variable name passed to ops.substitute
     * in node2. It subtracts the column's y, passes the difference through ops.scale with tenNode,
     * and adds the results.
     */
    fun computeInnerProduct(node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        requireMatrix(wrapped)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)
        var sum: GameNode = ExpressionHelper.zeroNodeAlt

        for (i in 0 until columnCount) {
            val x = cellGrid.getCell(0, i)
            val y = cellGrid.getCell(1, i)

            val substituted = ops.substitute(node2, "", x)
            val value = ExpressionHelper.firstOfList(substituted)
            // A substitution that yields no element stops the whole sum with NOT_SOLVABLE.
            if (value == null) {
                throw CalcException(ErrorCode2.NOT_SOLVABLE)
            }

            val difference = ops.subtract(value, y)
            val scaled = ops.scale(difference, ExpressionHelper.tenNode)
            sum = ops.add(sum, scaled)
        }

        return sum
    }

    /**
     * Builds its result only from the column count, the operator arity, computeInnerProduct and
     * that product joined with the count. The constant pieces come from ops.unit, ops.halve and
     * ExpressionHelper.tenNode, and they are combined through chained ops.subtract calls.
     */
    fun computeDerivative(op: OpNode, node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        requireMatrix(wrapped)
        val columnCount = (wrapped as CellGrid).getColumnCount(false)
        val arity = arityOf(op)!!

        val arityNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(arity.toLong()))
        val countNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(columnCount.toLong()))
        val innerProduct = computeInnerProduct(node1, node2)
        val product = ops.combine(innerProduct, countNode)!!

        val countTimesTen = ops.combine(countNode, ExpressionHelper.tenNode)!!
        val negEighteen = ops.negate(ops.multiply(countTimesTen, ops.halve(ops.multiply(ExpressionHelper.tenNode, ops.unit()))))

        val countTimesTen2 = ops.combine(countNode, ExpressionHelper.tenNode)!!
        val halfProduct = ops.halve(product)
        val term2 = ops.multiply(countTimesTen2, halfProduct)

        val one = ops.combine(ExpressionHelper.unitNode(), ops.multiply(ExpressionHelper.tenNode, product))!!
        val term3 = ops.multiply(one, innerProduct)

        val combined = ops.subtract(ops.subtract(negEighteen, term2), term3)
        return ops.subtract(ops.multiply(ExpressionHelper.tenNode, arityNode), ops.multiply(ExpressionHelper.tenNode, combined))
    }

    /**
     * computeInnerProduct joined with the column count through ops.combine.
     */
    fun computeRatio(node1: GameNode, node2: GameNode): GameNode {
        val wrapped = wrapValue(node1)
        requireMatrix(wrapped)
        val columnCount = (wrapped as CellGrid).getColumnCount(false)
        val innerProduct = computeInnerProduct(wrapped, node2)
        val countNode = ExpressionHelper.numberFromDecimal(BigDecimal.valueOf(columnCount.toLong()))
        return ops.combine(innerProduct, countNode)!!
    }

    // Least-squares polynomial of the given degree through the (x, y) columns.
    fun computePower(node: GameNode, degree: Int): GameNode {
        // The degree must be at least 1 and at most maxScale as an Int; other values fail the
        // assertion rather than raising CalcException.
        Assert.checkPlain(degree >= 1)
        Assert.checkPlain(degree <= maxScale.toInt())
        var wrapped = wrapValue(node)
        requireMatrix(wrapped)
        wrapped = wrapped as CellGrid
        val columnCount = wrapped.getColumnCount(false)
        val arity = degree + 1

        // Fitting a polynomial of degree d needs at least d + 1 points; for degree 2, three
        // columns is the minimum.
        if (columnCount < arity) {
            throw CalcException(ErrorCode2.TOO_SMALL)
        }

        // The y values are laid out as a column vector with one row per data point.
        val rhsGrid = CellGrid()
        rhsGrid.resize(columnCount, 1)
        for (i in 0 until columnCount) {
            rhsGrid.setCell(i, 0, wrapped.getCell(1, i))
        }

        val vandermondeGrid = CellGrid()
        vandermondeGrid.resize(columnCount, arity)
        // Row i holds unitNode(), x, x × x and so on; power is stored before it is multiplied, so
        // column j holds x to the j-th power.
        for (i in 0 until columnCount) {
            var power: GameNode = ExpressionHelper.unitNode()
            for (j in 0 until arity) {
                vandermondeGrid.setCell(i, j, power)
                power = ops.multiply(power, wrapped.getCell(0, i))
            }
        }

        // The coefficients are ops.reciprocal(VᵀV) × Vᵀ × y, built from ops.multiply calls and
        // Resolver's transpose.
        val resolver = Resolver(ops)
        val transpose = resolver.transpose(vandermondeGrid)
        val product = ops.multiply(transpose, vandermondeGrid)
        val inverse = ops.reciprocal(product)
        val invTransposed = ops.multiply(inverse, transpose)
        val solution = ops.multiply(invTransposed, rhsGrid)

        // Only an arity × 1 grid is turned into a polynomial; anything else, including a non-grid
        // result, ends with NOT_SOLVABLE.
        if (ExpressionHelper.isSpecialNode(solution)) {
            val matrix = solution as CellGrid
            if (matrix.getRowCount() == arity &&
                matrix.getColumnCount(true) == 1) {

                var result: GameNode = ExpressionHelper.zeroNodeAlt
                var term: GameNode = ExpressionHelper.unitNode()
                val rowCount = matrix.getRowCount()
                // Row i's coefficient is multiplied by the variable raised to the i-th power, so
                // three coefficients c0, c1 and c2 give c0 + c1·v + c2·v·v.
                for (i in 0 until rowCount) {
                    val coeff = matrix.getCell(i, 0)
                    val scaled = ops.multiply(coeff, term)
                    result = ops.add(result, scaled)
                    val variable = ExpressionHelper.variableOf("")
                    term = ops.multiply(term, variable)
                }
                return result
            }
        }

        throw CalcException(ErrorCode2.NOT_SOLVABLE)
    }

    /**
     * Splits a two-row grid into two one-row grids, one per row, and compares them with
     * computeCombined as separate samples.
     */
    fun computeCombinedRows(node: GameNode): GameNode {
        val wrapped = wrapValue(node)
        requireMatrix(wrapped)
        val cellGrid = wrapped as CellGrid
        val columnCount = cellGrid.getColumnCount(false)
        return computeCombined(cellGrid.subGrid(0, 0, 1, columnCount), cellGrid.subGrid(1, 0, 1, columnCount))
    }

    companion object {
        /**
         * Bound used by checkMatrix: each weight must be below it, and when the check is enforced
         * the weight total must not exceed it.
         */
        val THOUSAND = BigDecimal(1000)

        /** The data a statistic works on: a grid as it stands, anything else evaluated under [ops]. */
        @JvmStatic
        fun wrapWith(node: GameNode, ops: Evaluator): GameNode = if (node is CellGrid) node else ops.evaluate(node, false)
        /**
         * Upper limit on the degree computePower accepts, set from BigRealMath.util.two() when the
         * companion object is initialised.
         */
        val maxScale: BigDecimal

        init {
            maxScale = BigRealMath.util.two()
        }
    }
}
